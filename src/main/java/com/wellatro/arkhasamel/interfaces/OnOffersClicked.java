package com.wellatro.arkhasamel.interfaces;

/**
 * Per-row actions on an offer list, each given the row's position.
 */
public interface OnOffersClicked {
    void onDetails(int position);

    void onReject(int position);

    void onRating(int position);
}
