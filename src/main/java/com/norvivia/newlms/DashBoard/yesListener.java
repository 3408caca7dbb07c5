package com.norvivia.newlms.DashBoard;

import com.norvivia.newlms.Utils.SuccessFailActionCompleteListener;

/**
 * A yes/no answer; it is a SuccessFailActionCompleteListener, success meaning yes.
 */
public interface yesListener extends SuccessFailActionCompleteListener {

    void onYes();

    void onNo();

    @Override
    default void onSuccess() {
        onYes();
    }

    @Override
    default void onFail() {
        onNo();
    }
}
