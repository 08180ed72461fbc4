package com.belrelix.dictionary.cloud;

/**
 * Receives the server's welcome text after a device is confirmed; may be called on a worker thread.
 */
public interface IConfirmDeviceUI {
    void displayWelcomeMessage(String message);
}
