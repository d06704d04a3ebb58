package com.wellatro.arkhasamel.interfaces;

/**
 * Per-row actions on an order list, each given the row's position.
 */
public interface OnMyOrderItemClicked {
    void onDetails(int position);

    void onEdit(int position);

    void onDelete(int position);

    void onRate(int position);
}
