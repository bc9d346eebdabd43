/*
 * Callback for the start of a schedule save and for status changes afterwards; NONE is a
 * do-nothing instance for callers that need no notice.
 */
package com.torvalix.norrimex.pro.schedule;

public interface ScheduleChangeListener {
    void onScheduleChanged(int status);

    void onSaveStarted();

    ScheduleChangeListener NONE = new ScheduleChangeListener() {
        @Override
        public void onScheduleChanged(int status) {}

        @Override
        public void onSaveStarted() {}
    };
}
