package com.norvivia.newlms.Utils;

/** An OnActionCompleteListener whose result is a loaded object. */
public interface OnObjectLoadedListener extends OnActionCompleteListener {
    void onObjectLoaded(Object object);

    @Override
    default void onComplete(Object result) {
        onObjectLoaded(result);
    }
}
