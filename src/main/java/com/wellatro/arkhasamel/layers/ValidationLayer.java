/*
 * Each check reads the field's current text and, on success, clears any error left on that field,
 * so rerunning checks after an edit removes stale messages; on failure the field also takes focus.
 */
package com.wellatro.arkhasamel.layers;

import android.util.Patterns;
import android.widget.EditText;

import com.wellatro.arkhasamel.R;

/**
 * Field checks for the forms. Each one sets its message on the field and returns false when the
 * field fails, so callers only need to stop.
 */
public class ValidationLayer {

    private static final int MIN_PASSWORD_LENGTH = 6;

    public static boolean validateEmpty(EditText editText) {
        // Trimmed first, so a field of only spaces counts as empty.
        if (editText.getText().toString().trim().isEmpty()) {
            showError(editText, R.string.error_empty);
            return false;
        }
        editText.setError(null);
        return true;
    }

    public static boolean validateEmail(EditText editText) {
        String email = editText.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showError(editText, R.string.error_email);
            return false;
        }
        editText.setError(null);
        return true;
    }

    public static boolean validateLength(EditText editText) {
        // Not trimmed, so spaces count toward the six: "abc   " passes.
        if (editText.getText().toString().length() < MIN_PASSWORD_LENGTH) {
            showError(editText, R.string.error_length);
            return false;
        }
        editText.setError(null);
        return true;
    }

    public static boolean validateMatch(EditText toCheck, EditText reference) {
        // Exact, case-sensitive and untrimmed; the error goes on toCheck only.
        if (!toCheck.getText().toString().equals(reference.getText().toString())) {
            showError(toCheck, R.string.error_match);
            return false;
        }
        toCheck.setError(null);
        return true;
    }

    /**
     * 9 to 15 digits, optionally written after a leading "+".
     */
    public static boolean validatephone(EditText editText) {
        // "+201234567890" with 12 digits passes; "12-345-678" and the 8-digit "12345678" fail.
        if (!editText.getText().toString().trim().matches("\\+?[0-9]{9,15}")) {
            showError(editText, R.string.error_phone);
            return false;
        }
        editText.setError(null);
        return true;
    }

    private static void showError(EditText editText, int message) {
        // The message is looked up through the field's context, so it follows the current locale.
        editText.setError(editText.getContext().getString(message));
        editText.requestFocus();
    }
}
