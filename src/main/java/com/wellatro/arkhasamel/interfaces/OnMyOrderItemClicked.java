package com.wellatro.arkhasamel.interfaces;

/**
 * The actions of a row in the user's orders list, each reported by the row's position.
 */
public interface OnMyOrderItemClicked {
    void onDetails(int position);

    void onEdit(int position);

    void onDelete(int position);

    void onRate(int position);
}
