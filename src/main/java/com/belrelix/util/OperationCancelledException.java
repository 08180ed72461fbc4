package com.belrelix.util;

/**
 * Thrown by CancellableUtil.throwIfCancelled once the operation has been cancelled.
 */
public class OperationCancelledException extends RuntimeException {
    public OperationCancelledException() {
        super("Operation cancelled");
    }
}
