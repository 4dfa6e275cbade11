/*
 * An unchecked exception whose constructors pass the message and cause unchanged to
 * RuntimeException, so callers need not declare it.
 */
package com.common.draft;

/**
 * Fead数据基类异常
 */
public class FeadException extends RuntimeException {
    public FeadException() {
        super();
    }

    public FeadException(String message) {
        super(message);
    }

    public FeadException(String message, Throwable cause) {
        super(message, cause);
    }

    public FeadException(Throwable cause) {
        super(cause);
    }
}
