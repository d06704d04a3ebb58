/*
 * Shows ProfessionJobsModel items as rows with a name and a bracketed count, and reports row taps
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
import com.wellatro.arkhasamel.models.models.ProfessionJobsModel;

import java.text.MessageFormat;
import java.util.List;

public class ProfessionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<ProfessionJobsModel> list;
    OnRecyclerClicked callback;
    LayoutInflater layoutInflater;

    public ProfessionAdapter(Context context, List<ProfessionJobsModel> list, OnRecyclerClicked callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.row_profession, parent, false);
        return new HolderView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Only HolderView rows are created, so this only guards the casts.
        if (holder instanceof HolderView) {

            // The count text is built as "( ", the professionCount string, a space, the number,
            // and " )". For a number of 3 it reads as the label and 3 inside spaced parentheses.
            final ProfessionJobsModel model = list.get(position);


            ((HolderView) holder).tvName.setText(model.getName());
            ((HolderView) holder).tvProfessionCount.setText(MessageFormat.format("( {0} {1} )", context.getString(R.string.professionCount), model.getNumber()));

            // Position is captured when the row is bound. Moving items without a rebind leaves the
            // old index in the listener.
            holder.itemView.setOnClickListener(v -> callback.onRecyclerItemClicked(position));
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class HolderView extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvProfessionCount;

        /**
         * Caches the two text views written by each bind.
         */
        public HolderView(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvProfessionCount = itemView.findViewById(R.id.tvProfessionCount);
        }
    }
}
