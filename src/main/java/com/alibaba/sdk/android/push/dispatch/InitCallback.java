/*
 * Receives the outcome of an ACCS registration: success sets the worker's accsState to 2 and
 * finishes the state with code 200 and the token as its message, while failure records the parsed
 * error code and message; both paths then call the done callback.
 */
package com.alibaba.sdk.android.push.dispatch;

import com.alibaba.sdk.android.push.callback.DoneCallback;

final class InitCallback extends com.taobao.agoo.IRegister {
    final ConnectDispatcher.Worker manager;
    final ConnectState state;
    final DoneCallback finisher;

    InitCallback(ConnectDispatcher.Worker worker, ConnectState connectState, DoneCallback doneCallback) {
        this.manager = worker;
        this.state = connectState;
        this.finisher = doneCallback;
    }

    @Override // com.taobao.agoo.IRegister
    public final void onSuccess(String token) {
        ConnectDispatcher.logger.info("[AMS]accs init success.");
        this.manager.accsState = 2;
        this.state.finish(200, token, true);
        this.finisher.onDone();
    }

    @Override // com.taobao.agoo.IRegister
    public final void onFailure(String errorCode, String errorMsg) {
        ConnectDispatcher.logger.info("[AMS]errorcode:" + errorCode + ";errorMsg:" + errorMsg);
        // Integer.parseInt throws NumberFormatException on a non-numeric code, in which case
        // onDone is not reached; the success flag keeps its previous value.
        this.state.finish(Integer.parseInt(errorCode), errorMsg, this.state.isSuccess());
        this.finisher.onDone();
    }
}
