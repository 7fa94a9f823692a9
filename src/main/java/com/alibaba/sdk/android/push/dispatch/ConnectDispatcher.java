/*
 * Runs connection work on a background looper thread named ConnectDispatcher. A Worker starts that
 * thread, builds its DispatchHandler on it and waits until the handler exists. Each register call
 * records one pending ConnectState and sends the request in two messages: one delayed by
 * retryMillis, and one that the returned InitCallback is given an action to send. The pending
 * state is guarded by the Worker's lock and handed out once through takeState.
 */
package com.alibaba.sdk.android.push.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.taobao.agoo.IRegister;

import java.util.concurrent.FutureTask;

final class ConnectDispatcher {
    static final AmsLogger logger = AmsLogger.getLogger("MPS:ConnectDispatcher");

    static final class Loop extends HandlerThread {
        volatile boolean quit;

        Loop() {
            super("ConnectDispatcher");
        }
    }

    static final class Worker {
        final Loop loop = new Loop();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final TokenCallback<Object> callback;
        final DispatchHandler handler;
        int accsState;
        private ConnectState pending;

        Worker(TokenCallback<Object> callback) throws Exception {
            this.callback = callback;
            loop.start();
            // The handler is built by a task posted to the new looper, so it belongs to that
            // thread. get() blocks the caller until the handler exists and rethrows a constructor
            // failure wrapped in an ExecutionException, which is why the constructor declares
            // Exception.
            FutureTask<DispatchHandler> made = new FutureTask<>(() -> new DispatchHandler(this));
            new Handler(loop.getLooper()).post(made);
            handler = made.get();
        }

        // The callback goes to the push registration; with no answer by retryMillis, the retry delivers the state unanswered.
        IRegister register(Object request, long retryMillis) {
            ConnectState state = new ConnectState(1, 0, null);
            synchronized (this) {
                // A new call replaces any state still pending, so only the latest registration can
                // be taken.
                pending = state;
            }
            handler.sendMessageDelayed(handler.obtainMessage(2, request), retryMillis);
            return new InitCallback(this, state, () -> handler.obtainMessage(1, request).sendToTarget());
        }

        /**
         * Gives out the pending state at most once; a second call returns null until register
         * stores another.
         */
        synchronized ConnectState takeState() {
            ConnectState state = pending;
            pending = null;
            return state;
        }

        void prepare(ConnectState state) {
            if (!state.isFinished()) {
                state.markDone();
            }
        }

        void quit() {
            loop.quit = true;
            // The volatile flag is set first. quitSafely then lets messages already due run but
            // drops messages still delayed, such as a retry that has not fired.
            loop.quitSafely();
        }
    }
}
