/*
 * Shows NotificationModel messages and dates in swipe-to-reveal rows. Tapping the revealed delete
 * icon closes the row and reports its position through OnRecyclerClicked. A ViewBinderHelper
 * tracks which rows are open, and saveStates and restoreStates let the host carry that state
 * through a saved-state Bundle.
 */
package com.wellatro.arkhasamel.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.interfaces.OnRecyclerClicked;
import com.wellatro.arkhasamel.models.models.NotificationModel;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Records each SwipeRevealLayout's open or closed state under a string key, so a recycled row
     * is shown in the state stored for its key.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    Context context;
    List<NotificationModel> list;
    LayoutInflater layoutInflater;
    OnRecyclerClicked callBack;

    public NotificationAdapter(Context context, List<NotificationModel> list, OnRecyclerClicked callBack) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.callBack = callBack;
    }

    /**
     * Writes the open or closed states into the host's outgoing Bundle. It is paired with
     * restoreStates.
     */
    public void saveStates(Bundle outState) {

        viewBinderHelper.saveStates(outState);
    }

    /**
     * Reads back states written by saveStates. Rows bound afterwards pick them up through bind.
     */
    public void restoreStates(Bundle inState) {

        viewBinderHelper.restoreStates(inState);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = layoutInflater.inflate(R.layout.row_notification, parent, false);

        return new HolderView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof HolderView) {

            // The key is the position as text, such as "0" or "1", so a stored state follows the
            // position rather than the notification at it.
            viewBinderHelper.bind(((HolderView) holder).swipeRevealLayout, String.valueOf(position));

            final NotificationModel model = list.get(position);

            ((HolderView) holder).tvMessage.setText(model.getMessage());
            ((HolderView) holder).tvDate.setText(model.getCreatedAt());

            ((HolderView) holder).ivDelete.setOnClickListener(v -> {
                ((HolderView) holder).swipeRevealLayout.close(true);
                // The row is animated closed before the callback runs, so the view does not stay
                // open showing the delete icon.
                callBack.onRecyclerItemClicked(position);
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class HolderView extends RecyclerView.ViewHolder {

        SwipeRevealLayout swipeRevealLayout;
        TextView tvMessage;
        TextView tvDate;
        ImageView ivDelete;

        public HolderView(@NonNull View itemView) {
            super(itemView);

            swipeRevealLayout = itemView.findViewById(R.id.swipeRevealLayout);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvDate = itemView.findViewById(R.id.tvDate);
            ivDelete = itemView.findViewById(R.id.ivDelete);


        }
    }
}
