/*
 * A checked exception that carries only the cause of a failed save.
 */
package com.talravio.dictionary.model.platform;

public class UserDatabaseSavingFailed extends Exception {
    private static final long serialVersionUID = 1L;

    public UserDatabaseSavingFailed(Throwable cause) {
        super(cause);
    }
}
