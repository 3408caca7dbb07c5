/*
 * Progress callbacks: an int progress value on each change, then a completion call.
 */
package com.norvivia.newlms.Utils;

public interface OnStreamProgressChangedListener {
    void onProgressChanged(int progress);

    void onProgressCompleted();
}
