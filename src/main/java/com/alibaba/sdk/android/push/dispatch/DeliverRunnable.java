/*
 * Carries a message and its connection state into the worker's callback; DispatchHandler posts it
 * to mainHandler, so onResult runs on that handler's thread.
 */
package com.alibaba.sdk.android.push.dispatch;

final class DeliverRunnable implements Runnable {
    final DispatchHandler handler;
    final Object message;
    final ConnectState state;

    DeliverRunnable(DispatchHandler dispatchHandler, Object obj, ConnectState connectState) {
        this.handler = dispatchHandler;
        this.message = obj;
        this.state = connectState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.handler.manager.callback.onResult(this.message, this.state);
    }
}
