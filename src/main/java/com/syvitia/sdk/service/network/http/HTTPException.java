/*
 * Pairs an HTTPExceptionCode with a cause; the cause also goes to super, so getCause and
 * getThrowable return the same object.
 */
package com.syvitia.sdk.service.network.http;

/**
 * A request that got no HTTP response: the kind of failure and its cause.
 */
public class HTTPException extends Exception {

    private final HTTPExceptionCode error;
    private final Exception throwable;

    public HTTPException(HTTPExceptionCode error, String message) {
        // A bare message is wrapped in a plain Exception, so getThrowable is never null on this
        // path.
        this(error, new Exception(message));
    }

    public HTTPException(HTTPExceptionCode error, Exception throwable) {
        super(throwable);
        this.error = error;
        this.throwable = throwable;
    }

    public HTTPExceptionCode getError() {
        return error;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
