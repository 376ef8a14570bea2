/*
 * An exception that carries a Reason, UNKNOWN by default, and an optional wrapped exception. Both
 * are set through chained with-methods that return the same instance, and toString prints both.
 */
package com.sec.game.gamecast.connectivity;

public class DDBException extends Exception {
    private Reason reason = Reason.UNKNOWN;
    Exception exception = null;

    enum Reason {UNKNOWN, TIMEOUT, INTERRUPT}

    public DDBException withReason(Reason _reason) {
        this.reason = _reason;
        return this;
    }

    public DDBException withException(Exception _e) {
        exception = _e;
        return this;
    }

    public Reason getReason() {
        return reason;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "Reason: " + reason + " / Exception: " + exception;
    }
}
