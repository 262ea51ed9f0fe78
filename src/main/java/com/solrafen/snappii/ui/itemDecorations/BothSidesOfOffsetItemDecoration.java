package com.solrafen.snappii.ui.itemDecorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a horizontal list: the offset after every cell and before the first column
 * (its first spanCount cells), so both sides of the strip have it too.
 */
public class BothSidesOfOffsetItemDecoration extends RecyclerView.ItemDecoration {
    private final int offset;
    private final int spanCount;

    public BothSidesOfOffsetItemDecoration(int offset, int spanCount) {
        this.offset = offset;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only adapter positions 0 to spanCount-1 get the leading offset. Example with spanCount 2
        // and offset 8: cells 0 and 1 get 8 on both sides, and cell 2 gets 8 on its right only.
        outRect.set(position >= 0 && position < spanCount ? offset : 0, 0, offset, 0);
    }
}
