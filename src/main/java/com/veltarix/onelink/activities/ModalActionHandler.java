/*
 * Single no-argument callback that modal pages and dialogs run for button actions.
 */
package com.veltarix.onelink.activities;

public interface ModalActionHandler {
    public void callback();
}
