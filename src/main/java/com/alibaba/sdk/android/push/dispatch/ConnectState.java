/*
 * Mutable record of one connection attempt, holding a numeric status, a result code and message,
 * and success and finished flags; finish sets all of these together, while clearFinished resets
 * only the finished flag.
 */
package com.alibaba.sdk.android.push.dispatch;

final class ConnectState {
    private int status;
    private boolean finished = false;
    private int code;
    private String message;
    private boolean success = false;

    public ConnectState(int status, int code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    /**
     * Sets status to 2 and raises the finished flag along with the outcome; markDone sets only the
     * status, so isFinished tells the two apart.
     */
    public final void finish(int code, String message, boolean success) {
        this.status = 2;
        this.code = code;
        this.message = message;
        this.success = success;
        this.finished = true;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void markDone() {
        this.status = 2;
    }

    public final String getMessage() {
        return this.message;
    }

    public final int getCode() {
        return this.code;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * Lowers only the flag; status and outcome stay as they were.
     */
    public final void clearFinished() {
        this.finished = false;
    }
}
