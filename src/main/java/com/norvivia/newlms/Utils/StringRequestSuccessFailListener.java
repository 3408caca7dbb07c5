/*
 * Callbacks for a string request: the response text on success, a message on failure.
 */
package com.norvivia.newlms.Utils;

public interface StringRequestSuccessFailListener {
    void onSuccess(String response);

    void onFail(String message);
}
