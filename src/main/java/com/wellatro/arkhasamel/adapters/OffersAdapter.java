/*
 * Binds OffersModel entries into rows showing the order name, user name, date, price followed by
 * the sar string, a star rating and a profile image loaded through PicassoClass. Taps on reject,
 * details and the rating area go to an OnOffersClicked callback with the bound position. The row
 * itself has no click listener.
 */
package com.wellatro.arkhasamel.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellatro.arkhasamel.R;
import com.wellatro.arkhasamel.interfaces.OnOffersClicked;
import com.wellatro.arkhasamel.layers.PicassoClass;
import com.wellatro.arkhasamel.models.models.OffersModel;
import com.willy.ratingbar.ScaleRatingBar;

import java.text.MessageFormat;
import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<OffersModel> list;
    /**
     * Receives onReject, onDetails and onRating, each with the adapter position of the row.
     */
    OnOffersClicked callBack;
    LayoutInflater layoutInflater;

    public OffersAdapter(Context context, List<OffersModel> list, OnOffersClicked callBack) {
        this.context = context;
        this.list = list;
        this.callBack = callBack;
        layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.row_offer, parent, false);
        return new HolderView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // Only HolderView rows are created, so this guards the casts below.
        if (holder instanceof HolderView) {

            // The price text is the value, then one space, then the localized sar string.
            final OffersModel model = list.get(position);

            ((HolderView) holder).btnReject.setOnClickListener(v -> callBack.onReject(position));
            ((HolderView) holder).btnDetails.setOnClickListener(v -> callBack.onDetails(position));
            ((HolderView) holder).viewRates.setOnClickListener(v -> callBack.onRating(position));

            ((HolderView) holder).tvTitle.setText(model.getOrderName());
            ((HolderView) holder).tvUserName.setText(model.getUsername());
            ((HolderView) holder).tvDate.setText(model.getCreatedAt());
            ((HolderView) holder).tvPrice.setText(MessageFormat.format("{0} {1}", model.getPrice(), context.getString(R.string.sar)));
            ((HolderView) holder).rtbProductRating.setRating(model.getRate());

            // The image address is getImgPath joined directly to getImage with no separator added.
            // For example, "users/" plus "a.jpg" gives "users/a.jpg", so the path must already end
            // with any separator it needs.
            PicassoClass.setImage(model.getImgPath() + model.getImage(), ((HolderView) holder).ivProfile);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class HolderView extends RecyclerView.ViewHolder {

        Button btnReject;
        Button btnDetails;
        TextView tvUserName;
        TextView tvDate;
        TextView tvTitle;
        TextView tvPrice;
        ScaleRatingBar rtbProductRating;
        View viewRates;
        ImageView ivProfile;

        /**
         * Caches every view the bind step writes to, so lookups happen once per holder.
         */
        public HolderView(@NonNull View itemView) {
            super(itemView);

            btnReject = itemView.findViewById(R.id.btnReject);
            btnDetails = itemView.findViewById(R.id.btnDetails);
            tvUserName = itemView.findViewById(R.id.tvUserName);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            rtbProductRating = itemView.findViewById(R.id.rtbProductRating);
            viewRates = itemView.findViewById(R.id.viewRates);
            ivProfile = itemView.findViewById(R.id.ivProfile);
        }
    }
}
