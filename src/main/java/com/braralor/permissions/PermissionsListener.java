/*
 * Callbacks a PermissionsRequester uses to report what it needs from the screen and how the
 * request ended.
 */
package com.braralor.permissions;

/**
 * Answers of a PermissionsRequester.
 */
public interface PermissionsListener {
    void onPermissionsNeeded(String... permissions);

    void onPermissionsGranted();

    void onSettingsCanceled();
}
