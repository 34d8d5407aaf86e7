/*
 * A checked exception that wraps a cause. Its subclasses separate failed requests, which carry a
 * status code, from JSON parse failures.
 */
package com.calletro.util.exception;

public class APException extends Exception {

    public APException(Throwable cause) {
        super(cause);
    }

    /**
     * A request that failed; the code is the HTTP status, or 0 when no response came.
     */
    public static class APConnectionException extends APException {
        private final int code;

        public APConnectionException(Throwable cause) {
            // With no response there is no status, so the code is 0; a server answer such as 404
            // goes through the two-argument form.
            this(cause, 0);
        }

        public APConnectionException(Throwable cause, int code) {
            super(cause);
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public static class APJsonParseException extends APException {
        public APJsonParseException(Throwable cause) {
            super(cause);
        }
    }
}
