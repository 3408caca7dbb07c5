/*
 * Callbacks for the two outcomes of an alert: select or cancel.
 */
package com.norvivia.newlms.Utils;

public interface OnAlertButtonClickListener {
    void onSelect();

    void onCancel();
}
