/*
 * Helpers for polling cancellation, where a null Cancellable means the work cannot be cancelled
 * and is never reported as cancelled.
 */
package com.belrelix.util;

public class CancellableUtil {
    public static void throwIfCancelled(Cancellable cancellable) {
        if (isCancelled(cancellable)) {
            throw new OperationCancelledException();
        }
    }

    public static boolean isCancelled(Cancellable cancellable) {
        if (cancellable == null) {
            return false;
        } else {
            return cancellable.isCancelled();
        }
    }
}
