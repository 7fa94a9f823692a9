// Stand-in for the Alibaba push SDK's DoneCallback: told once an asynchronous step has finished.
package com.alibaba.sdk.android.push.callback;

public interface DoneCallback {
    void onDone();
}
