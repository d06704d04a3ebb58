/*
 * Binds a list of HomeModel items into RecyclerView rows, each showing an icon, a title, a
 * description and a background colour. Taps are reported back through an OnRecyclerClicked
 * callback with the row's position. The adapter reads the caller's list directly, so changes to it
 * appear only after the RecyclerView is told of them.
 */
package com.wellatro.arkhasamel.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.interfaces.OnRecyclerClicked;
import com.wellatro.arkhasamel.models.HomeModel;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HolderView> {

    Context context;
    List<HomeModel> list;
    OnRecyclerClicked callback;
    LayoutInflater layoutInflater;

    public HomeAdapter(Context context, List<HomeModel> list, OnRecyclerClicked callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        // The inflater is made once from the given context and reused for every row.
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public HolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.row_home, parent, false);
        return new HolderView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderView holder, final int position) {

        final HomeModel model = list.get(position);

        // getIcon must give a drawable resource id. getColor must give an ARGB colour int, not a
        // colour resource id, because setBackgroundColor uses the value as is.
        holder.ivIcon.setImageResource(model.getIcon());
        holder.tvDescription.setText(model.getDescription());
        holder.tvTitle.setText(model.getTitle());
        holder.viewLayout.setBackgroundColor(model.getColor());

        // The position is captured when the row is bound. If items move without a rebind, the
        // callback receives the index from the last bind.
        holder.itemView.setOnClickListener(v -> callback.onRecyclerItemClicked(position));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class HolderView extends RecyclerView.ViewHolder {
        View viewLayout;
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvDescription;

        /**
         * Looks up the row's views once per holder, so each bind only sets values.
         */
        public HolderView(@NonNull View itemView) {
            super(itemView);
            viewLayout = itemView.findViewById(R.id.viewLayout);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDescription = itemView.findViewById(R.id.tvDescription);
        }
    }
}
