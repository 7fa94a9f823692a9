/*
 * Receives a request together with the connection state describing its outcome.
 */
package com.alibaba.sdk.android.push.dispatch;

interface TokenCallback<Request> {
    void onResult(Request request, ConnectState connectState);
}
