package com.talravio.android.dictionary.activities.util;

/**
 * Why a feature is unavailable, as a message for the user.
 */
public class FeatureStatus {
    private final String errorMessage;

    public FeatureStatus(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
