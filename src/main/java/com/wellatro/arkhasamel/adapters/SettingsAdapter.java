/*
 * Lists HomeModel items as setting rows that show only each item's title, and sends row taps
 * through OnRecyclerClicked with the bound position.
 */
package com.wellatro.arkhasamel.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.interfaces.OnRecyclerClicked;
import com.wellatro.arkhasamel.models.HomeModel;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.HolderView> {

    Context context;
    /**
     * The same HomeModel type as the home list is used, but only getTitle is read.
     */
    List<HomeModel> list;
    OnRecyclerClicked callback;
    LayoutInflater layoutInflater;

    public SettingsAdapter(Context context, List<HomeModel> list, OnRecyclerClicked callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public HolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = layoutInflater.inflate(R.layout.row_setting, parent, false);

        return new HolderView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderView holder, final int position) {
        HomeModel model = list.get(position);

        holder.tvName.setText(model.getTitle());

        // The listener captures position at bind time and is replaced on each rebind.
        holder.itemView.setOnClickListener(v -> callback.onRecyclerItemClicked(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class HolderView extends RecyclerView.ViewHolder {

        TextView tvName;

        public HolderView(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
        }
    }

}
