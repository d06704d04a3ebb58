/*
 * Displays RatingModel entries, each row showing a user name, date, comment, star value and a
 * profile image loaded by PicassoClass. No callback is taken and no listeners are set, so the rows
 * only display data.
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
import com.wellatro.arkhasamel.layers.PicassoClass;
import com.wellatro.arkhasamel.models.models.RatingModel;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.List;

public class RatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<RatingModel> list;
    private LayoutInflater layoutInflater;

    public RatingAdapter(Context context, List<RatingModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.row_rate, parent, false);
        return new HolderView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Only HolderView rows are created, so this guards the casts below.
        if (holder instanceof HolderView) {

            // The comment text is shown in the view named tvTitle.
            final RatingModel model = list.get(position);

            ((HolderView) holder).tvUserName.setText(model.getUsername());
            ((HolderView) holder).tvDate.setText(model.getCreatedAt());
            ((HolderView) holder).tvTitle.setText(model.getComment());
            ((HolderView) holder).rtbProductRating.setRating(model.getRate());

            // The image path and file name are joined with no separator added. For example,
            // "users/" plus "a.jpg" gives "users/a.jpg".
            PicassoClass.setImage(model.getImgPath() + model.getImage(), ((HolderView) holder).ivProfile);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class HolderView extends RecyclerView.ViewHolder {
        ImageView ivProfile;
        TextView tvUserName;
        TextView tvDate;
        TextView tvTitle;
        ScaleRatingBar rtbProductRating;

        /**
         * Caches the five views that each bind fills in.
         */
        public HolderView(@NonNull View itemView) {
            super(itemView);

            ivProfile = itemView.findViewById(R.id.ivProfile);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            rtbProductRating = itemView.findViewById(R.id.rtbProductRating);
        }
    }
}
