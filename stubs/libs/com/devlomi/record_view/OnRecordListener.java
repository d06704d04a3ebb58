package com.devlomi.record_view;

/*
 * Stand-in for OnRecordListener of RecordView (com.devlomi.record-view), which no package registry
 * reached here serves. A small working stand-in: the listener interface only; the dialog that
 * drives it is the app's own (MyDialogs.voiceNoteDialog).
 */

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
