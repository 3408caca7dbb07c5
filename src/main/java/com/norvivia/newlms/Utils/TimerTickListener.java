/*
 * Timer callbacks for start, each tick and completion, none carrying data.
 */
package com.norvivia.newlms.Utils;

public interface TimerTickListener {
    void onTick();

    void onComplete();

    void onStart();
}
