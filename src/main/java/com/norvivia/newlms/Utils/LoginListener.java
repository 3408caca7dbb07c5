/*
 * Callbacks for a login attempt: success without data, or failure with a message.
 */
package com.norvivia.newlms.Utils;

public interface LoginListener {
    void onLoggedIn();

    void onFail(String message);
}
