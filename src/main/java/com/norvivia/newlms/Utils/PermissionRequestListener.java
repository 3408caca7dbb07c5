/*
 * Callbacks for a permission request's outcome, granted or denied, neither carrying data.
 */
package com.norvivia.newlms.Utils;

public interface PermissionRequestListener {
    void onGranted();

    void onDenied();
}
