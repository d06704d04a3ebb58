/*
 * Wraps the strings in a DialogListAdapter using the single-choice row layout and returns an
 * unshown AlertDialog for picking one of them.
 */
package com.wellatro.arkhasamel.dialogs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.adapters.DialogListAdapter;
import com.wellatro.arkhasamel.interfaces.OnRecyclerClicked;

import java.util.ArrayList;

public class SingleSelectDialog {

    /**
     * Callers show it. A tap closes it and hands the item's index to callBack.
     */
    public static AlertDialog dialog(Activity activity, ArrayList<String> items, String title, OnRecyclerClicked callBack) {
        DialogListAdapter adapter = new DialogListAdapter(activity, R.layout.select_dialog_singlechoice, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // -1 starts with no row checked, so each new dialog opens without a choice; position
        // indexes into items in their given order.
        builder.setSingleChoiceItems(adapter, -1, (dialog, position) -> {
            dialog.dismiss();
            callBack.onRecyclerItemClicked(position);
        });

        return builder.create();
    }
}
