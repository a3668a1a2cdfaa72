/*
 * Declares a checked exception for optimistic-lock conflicts, so callers must catch or declare it;
 * each constructor hands its arguments unchanged to Exception.
 */
package me.soldador.advanced.repository;

/***
 * 乐观锁
 *
 */
public class NormalOptimisticLockException extends Exception {
    public NormalOptimisticLockException() {
        super();
    }

    public NormalOptimisticLockException(String message) {
        super(message);
    }

    public NormalOptimisticLockException(String message, Throwable cause) {
        super(message, cause);
    }

    public NormalOptimisticLockException(Throwable cause) {
        super(cause);
    }

    /**
     * Passing false for enableSuppression ignores added suppressed exceptions, and false for
     * writableStackTrace skips capturing the stack trace.
     */
    public NormalOptimisticLockException(String message, Throwable cause,
                                         boolean enableSuppression,
                                         boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
