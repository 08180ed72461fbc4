package com.belrelix.util;

/**
 * Lets long-running work ask whether its caller has given up on it.
 */
public interface Cancellable {
    boolean isCancelled();
}
