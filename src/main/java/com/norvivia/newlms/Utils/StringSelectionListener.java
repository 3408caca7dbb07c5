/*
 * Callbacks for a choice among strings: the chosen string, or a cancel.
 */
package com.norvivia.newlms.Utils;

public interface StringSelectionListener {
    void onSelection(String selection);

    void onCancel();
}
