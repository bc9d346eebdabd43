package com.torvalix.norrimex.pro.schedule;

public interface ScheduleChangeListener {
    void onScheduleChanged(int position);

    void onAllChanged();

    /**
     * A do-nothing listener for callers that need no change callbacks.
     */
    ScheduleChangeListener NONE = new ScheduleChangeListener() {
        @Override
        public void onScheduleChanged(int position) {}

        @Override
        public void onAllChanged() {}
    };
}
