package com.wellatro.arkhasamel.interfaces;

/**
 * The actions of a row in the offers list, each reported by the row's position.
 */
public interface OnOffersClicked {
    void onDetails(int position);

    void onReject(int position);

    void onRating(int position);
}
