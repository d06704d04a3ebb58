/*
 * Shows a list of strings as single-choice rows. Each row reuses or inflates one layout and puts
 * the string into its CheckedTextView.
 */
package com.wellatro.arkhasamel.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.wellatro.arkhasamel.R;

import java.util.ArrayList;

public class DialogListAdapter extends ArrayAdapter<String> {

    ArrayList<String> modelList;

    public DialogListAdapter(@NonNull Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
        // Keeps the same list object that is passed to the superclass, so getItem reads the list
        // the caller holds.
        this.modelList = objects;
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return modelList.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // The layout is fixed here. The resource passed to the constructor does not pick the
            // row layout, and recycled views skip inflation.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_dialog_singlechoice, null);
        }

        String model = getItem(position);

        if (model != null) {
            // Lookup view for data population
            CheckedTextView tv = convertView.findViewById(R.id.text1);
            // If the layout has no text1 view, the row is returned with no text set.
            if (tv != null)
                tv.setText(model);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
