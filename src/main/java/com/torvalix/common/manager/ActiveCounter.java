/*
 * Counts how many things are currently active and calls back only on the two transitions:
 * increment calls onFirstActive when the count goes from 0 to 1, and decrement calls onAllInactive
 * when it goes from 1 to 0. Increments and decrements have to be paired for those transitions to
 * line up.
 */
package com.torvalix.common.manager;

public class ActiveCounter {

    private int count;
    private ActiveCounterCallback callback;

    public ActiveCounter(ActiveCounterCallback callback) {
        this.callback = callback;
    }

    public interface ActiveCounterCallback {
        void onFirstActive();

        void onAllInactive();
    }


    public void decrement() {
        count--;
        if (count == 0) {
            onAllInactive();
        }
    }

    public void increment() {
        count++;
        if (count == 1) {
            callback.onFirstActive();
        }
    }

    private void onAllInactive() {
        callback.onAllInactive();
    }

    public boolean isActive() {
        return count > 0;
    }
}
