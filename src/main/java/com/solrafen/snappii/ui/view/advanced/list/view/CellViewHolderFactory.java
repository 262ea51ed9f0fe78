package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.View;

/**
 * Makes the holders of a list's cells and of its loading row.
 */
public interface CellViewHolderFactory {

    CellViewHolder createDataHolder(ItemCellView cellView);

    CellViewHolder createProgressHolder(View itemView);
}
