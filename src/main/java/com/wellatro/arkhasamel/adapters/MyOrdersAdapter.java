/*
 * Lists OrdersModel entries as rows whose badge and rating control depend on the order status.
 * Taps on the row and on the delete, edit and rate controls go to an OnMyOrderItemClicked callback
 * with the bound position. Status 1 shows the new badge and hides the rate view. Any other status
 * shows the deal badge and the rate view. Delete and edit stay visible in both cases.
 */
package com.wellatro.arkhasamel.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.interfaces.OnMyOrderItemClicked;
import com.wellatro.arkhasamel.models.models.OrdersModel;

import java.util.List;

public class MyOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<OrdersModel> list;
    private LayoutInflater layoutInflater;
    /**
     * Receives onDetails, onDelete, onEdit and onRate, each with the adapter position of the
     * tapped row.
     */
    private OnMyOrderItemClicked callback;

    public MyOrdersAdapter(Context context, List<OrdersModel> list, OnMyOrderItemClicked callback) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.row_myorders, parent, false);
        // There is one row type, so viewType is not read.
        return new HolderView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder creates only HolderView instances, so this check simply guards the
        // casts below.
        if (holder instanceof HolderView) {

            final OrdersModel model = list.get(position);

            // Each branch sets all five visibilities, because a recycled holder keeps what its
            // previous row set. For example, a holder last bound to a status 2 order and reused
            // for a status 1 order must hide tvDeal and viewRate again.
            if (model.getStatus() == 1) { // new

                ((HolderView) holder).tvDeal.setVisibility(View.GONE);
                ((HolderView) holder).tvNewOne.setVisibility(View.VISIBLE);
                ((HolderView) holder).btnDelete.setVisibility(View.VISIBLE);
                ((HolderView) holder).btnEdit.setVisibility(View.VISIBLE);
                ((HolderView) holder).viewRate.setVisibility(View.GONE);

            } else {

                ((HolderView) holder).tvDeal.setVisibility(View.VISIBLE);
                ((HolderView) holder).tvNewOne.setVisibility(View.GONE);
                ((HolderView) holder).btnDelete.setVisibility(View.VISIBLE);
                ((HolderView) holder).btnEdit.setVisibility(View.VISIBLE);
                ((HolderView) holder).viewRate.setVisibility(View.VISIBLE);
            }

            // All four listeners are replaced on every bind, dropping those from the holder's
            // earlier row. Each one captures position as it was at bind time.
            holder.itemView.setOnClickListener(v -> callback.onDetails(position));

            ((HolderView) holder).btnDelete.setOnClickListener(v -> callback.onDelete(position));

            ((HolderView) holder).btnEdit.setOnClickListener(v -> callback.onEdit(position));

            ((HolderView) holder).viewRate.setOnClickListener(v -> callback.onRate(position));

            ((HolderView) holder).tvTitle.setText(model.getTitle());
            ((HolderView) holder).tvDescription.setText(model.getDescription());
            ((HolderView) holder).tvDate.setText(model.getCreatedAt());

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class HolderView extends RecyclerView.ViewHolder {
        TextView tvDeal;
        TextView tvNewOne;
        Button btnDelete;
        Button btnEdit;
        View viewRate;
        TextView tvDate;
        TextView tvDescription;
        TextView tvTitle;

        /**
         * Caches the row's views once. The title, description and date views are filled on every
         * bind.
         */
        public HolderView(@NonNull View itemView) {
            super(itemView);
            tvDeal = itemView.findViewById(R.id.tvDeal);
            tvNewOne = itemView.findViewById(R.id.tvNewOne);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            viewRate = itemView.findViewById(R.id.viewRate);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }
}
