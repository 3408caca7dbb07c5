/*
 * A single callback that receives an action's result as an untyped Object.
 */
package com.norvivia.newlms.Utils;

public interface OnActionCompleteListener {
    void onComplete(Object result);
}
