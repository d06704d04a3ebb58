package com.devlomi.record_view;

/*
 * Stand-in for OnRecordListener of RecordView (com.devlomi.record-view), which no package registry
 * reached here serves. A small working stand-in: the listener interface only; the dialog that
 * drives it is the app's own (MyDialogs.voiceNoteDialog).
 */

public interface OnRecordListener {
    /**
     * Recording should start.
     */
    void onStart();

    /**
     * The take was cancelled and should be discarded.
     */
    void onCancel();

    /**
     * The take ended normally after recordTime milliseconds.
     */
    void onFinish(long recordTime);

    /**
     * The take ended before one second and should be discarded.
     */
    void onLessThanSecond();
}
