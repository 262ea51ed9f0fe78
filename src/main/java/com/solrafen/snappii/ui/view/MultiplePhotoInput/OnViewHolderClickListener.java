package com.solrafen.snappii.ui.view.MultiplePhotoInput;

/**
 * Told the adapter position of a tapped cell.
 */
interface OnViewHolderClickListener {

    /**
     * Called once for each tap, with the tapped cell's position in the adapter.
     */
    void onViewHolderClick(int position);
}
