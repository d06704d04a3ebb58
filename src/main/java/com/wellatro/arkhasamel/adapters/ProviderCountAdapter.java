/*
 * Supplies rows for an adapter-backed list of ProfessionCountModel price and count pairs, each row
 * with a radio button. The caller marks one row as chosen with setSelectedIndex. Rows already on
 * screen change only when getView runs again, because selectedIndex is read only while a row is
 * drawn.
 */
package com.wellatro.arkhasamel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.models.models.ProfessionCountModel;

import java.text.MessageFormat;
import java.util.List;

public class ProviderCountAdapter extends BaseAdapter {

    /**
     * Starts at -1, which matches no position, so no radio button is checked at first.
     */
    int selectedIndex = -1;
    private Context context;
    private List<ProfessionCountModel> list;

    public ProviderCountAdapter(Context context, List<ProfessionCountModel> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Stores the index without a bounds check and without asking for a redraw.
     */
    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProfessionCountModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_provider_count, null);

        }
        ProfessionCountModel pm = list.get(position);

        // A null entry leaves the view as it was, including any text and check state from a
        // recycled row.
        if (pm != null) {
            TextView priceView = convertView.findViewById(R.id.tvPrice);
            TextView countView = convertView.findViewById(R.id.tvProfessionCount);
            priceView.setText(MessageFormat.format("{0} {1}", pm.getPrice(), context.getString(R.string.sar)));
            countView.setText(MessageFormat.format("{0} {1}", pm.getNumber(), context.getString(R.string.profession)));

            RadioButton rb = convertView.findViewById(R.id.radio1);

            // Both branches set the checked state, because a reused view may still be checked from
            // another position.
            if (selectedIndex == position) {
                rb.setChecked(true);
            } else {
                rb.setChecked(false);
            }
        }
        return convertView;
    }
}
