package com.wellatro.arkhasamel.interfaces;

/**
 * A row tap, reported by the row's position.
 */
public interface OnRecyclerClicked {
    void onRecyclerItemClicked(int position);
}
