/*
 * Handles message codes 1 and 2 on this handler's looper: it takes the worker's next connection
 * state, prepares it, and posts its delivery to mainHandler; other codes are ignored, and nothing
 * runs once the worker's loop has quit.
 */
package com.alibaba.sdk.android.push.dispatch;

import android.os.Handler;
import android.os.Message;

final class DispatchHandler extends Handler {
    final ConnectDispatcher.Worker manager;

    DispatchHandler(ConnectDispatcher.Worker worker) {
        this.manager = worker;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        if (message.what == 1 || message.what == 2) {
            Object obj = message.obj;
            ConnectDispatcher.logger.debug("Looping handleMessage: " + message.what);
            // a fresh request supersedes any pending retry
            if (message.what == 1) {
                removeMessages(2);
            }
            if (this.manager.loop.quit) {
                return;
            }
            // A null state means nothing is pending, so no delivery is posted.
            ConnectState state = this.manager.takeState();
            if (state != null) {
                this.manager.prepare(state);
                this.manager.mainHandler.post(new DeliverRunnable(this, obj, state));
            }
        }
    }
}
