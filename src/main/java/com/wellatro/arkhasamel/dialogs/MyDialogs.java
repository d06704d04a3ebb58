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

    /**
     * Asks whether to delete; yes calls back, no only closes.
     */
    public static AlertDialog deleteDialog(Activity activity, onYesOrNo callBack) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_question)
                .setPositiveButton(R.string.yes, (d, which) -> {
                    d.dismiss();
                    callBack.onYes();
                })
                .setNegativeButton(R.string.no, (d, which) -> d.dismiss())
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A star rating and a comment. Submit closes the dialog and calls back with the whole stars
     * and the comment.
     */
    public static AlertDialog ratingDialog(Activity activity, OnRatingSubmitted callBack) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null);
        ScaleRatingBar ratingBar = view.findViewById(R.id.ratingBar);
        EditText etComment = view.findViewById(R.id.etComment);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_title)
                .setView(view)
                .create();

        btnSubmit.setOnClickListener(v -> {
            dialog.dismiss();
            callBack.onRating((int) ratingBar.getRating(), etComment.getText().toString().trim());
        });

        dialog.show();
        return dialog;
    }

    /**
     * Hold the button to record: pressing calls onStart, releasing after a second or more calls
     * onFinish with the held time in ms, an earlier release calls onLessThanSecond and the dialog
     * stays for another try. Cancelling the dialog calls onCancel. The caller dismisses the
     * dialog once the recording is kept.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static Dialog voiceNoteDialog(Activity activity, OnRecordListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_voice_note);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(d -> listener.onCancel());

        Button btnRecord = dialog.findViewById(R.id.btnRecord);
        // [0] the press time, [1] 1 while the button is held
        final long[] state = new long[2];

        btnRecord.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    state[0] = event.getEventTime();
                    state[1] = 1;
                    v.setPressed(true);
                    btnRecord.setText(R.string.release_to_finish);
                    listener.onStart();
                    return true;

                case MotionEvent.ACTION_UP:
                    if (state[1] == 1) {
                        state[1] = 0;
                        v.setPressed(false);
                        btnRecord.setText(R.string.hold_to_record);
                        long elapsed = event.getEventTime() - state[0];
                        if (elapsed >= 1000)
                            listener.onFinish(elapsed);
                        else
                            listener.onLessThanSecond();
                    }
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    if (state[1] == 1) {
                        state[1] = 0;
                        v.setPressed(false);
                        btnRecord.setText(R.string.hold_to_record);
                        listener.onCancel();
                    }
                    return true;

                default:
                    return true;
            }
        });

        dialog.show();
        return dialog;
    }
}
