/*
 * Callbacks for an action that only succeeds or fails, with no data.
 */
package com.norvivia.newlms.Utils;

public interface SuccessFailActionCompleteListener {
    void onSuccess();

    void onFail();
}
