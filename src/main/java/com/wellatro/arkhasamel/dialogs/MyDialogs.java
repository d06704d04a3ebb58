/*
 * Builds and shows each dialog on the given activity and reports the user's choice only through a
 * callback, either one of the two interfaces here or the record library's OnRecordListener; only
 * the voice-note dialog returns its Dialog, which its listener never receives.
 */
package com.wellatro.arkhasamel.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.devlomi.record_view.OnRecordListener;
import com.wellatro.arkhasamel.R;
import com.willy.ratingbar.ScaleRatingBar;

/**
 * The app's small dialogs: confirm a delete, rate a provider and record a voice note. Each one
 * shows itself.
 */
public class MyDialogs {

    public interface onYesOrNo {
        void onYes();
    }

    public interface OnRatingSubmitted {
        void onRating(int rate, String msg);
    }

    public static void deleteDialog(Activity activity, onYesOrNo callBack) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_question)
                .setPositiveButton(R.string.yes, (d, which) -> callBack.onYes())
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public static void ratingDialog(Activity activity, OnRatingSubmitted callBack) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null);
        ScaleRatingBar ratingBar = view.findViewById(R.id.ratingBar);
        EditText etComment = view.findViewById(R.id.etComment);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setView(view)
                .create();

        // Dismissed first, so the callback runs with the dialog already closed and needs no
        // reference to it.
        btnSubmit.setOnClickListener(v -> {
            dialog.dismiss();
            // The cast drops any fraction, so 3.5 stars arrive as 3; the comment is trimmed and
            // may be empty.
            callBack.onRating((int) ratingBar.getRating(), etComment.getText().toString().trim());
        });

        dialog.show();
    }

    /**
     * Hold the button to record; a release before one second discards the take and the dialog
     * stays. The caller dismisses the dialog once the recording is kept.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static Dialog voiceNoteDialog(Activity activity, OnRecordListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_voice_note);
        // Cancelling the dialog, for example with back, reaches the same onCancel as an
        // interrupted touch.
        dialog.setOnCancelListener(d -> listener.onCancel());

        Button btnRecord = dialog.findViewById(R.id.btnRecord);
        btnRecord.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                btnRecord.setText(R.string.release_to_finish);
                listener.onStart();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                btnRecord.setText(R.string.hold_to_record);
                // Both times are milliseconds on the same clock: down at 5000 and up at 5800 gives
                // 800, which goes to onLessThanSecond.
                long elapsed = event.getEventTime() - event.getDownTime();
                // An interrupted gesture is reported as a cancel whatever its length, before the
                // one-second rule is checked.
                if (action == MotionEvent.ACTION_CANCEL)
                    listener.onCancel();
                else if (elapsed >= 1000)
                    listener.onFinish(elapsed);
                else
                    listener.onLessThanSecond();
            }
            // Returning true for every event, ACTION_DOWN included, keeps the later move and up
            // events coming to this listener.
            return true;
        });

        dialog.show();
        return dialog;
    }
}
