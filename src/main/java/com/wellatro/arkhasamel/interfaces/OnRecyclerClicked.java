package com.wellatro.arkhasamel.interfaces;

/**
 * One click callback carrying a position; SingleSelectDialog passes the tapped index.
 */
public interface OnRecyclerClicked {
    void onRecyclerItemClicked(int position);
}
