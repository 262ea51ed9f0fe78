/*
 * The add cell takes position 0 and every photo shifts one place down. Item count, binding and
 * clicks all translate positions by 1 before handing them to the parent adapter. The add cell
 * reuses the parent's holder, given the action drawable when it is created.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

/**
 * A cell that adds photos, then the photo cells.
 */
class AddingPhotoSetRecyclerAdapter extends PhotoSetRecyclerAdapter {
    private static final int TYPE_ADD = 1;

    private final OnPhotoAddingListener addingListener;
    private final Drawable actionDrawable;

    AddingPhotoSetRecyclerAdapter(OnPhotoClickListener photoClickListener, RequestBuilder<Drawable> glide,
                                  OnPhotoAddingListener addingListener, Drawable actionDrawable) {
        super(photoClickListener, glide);
        this.addingListener = addingListener;
        this.actionDrawable = actionDrawable;
    }

    @Override
    public int getItemCount() {
        // With 3 photos there are 4 items: the add cell plus positions 1 to 3.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Photos keep type 0, so only position 0 gets the add cell's look.
        return position == 0 ? TYPE_ADD : 0;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (viewType == TYPE_ADD) {
            ((ImageView) holder.itemView).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((ImageView) holder.itemView).setImageDrawable(actionDrawable);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        if (position == 0) {
            // Position 0 has no photo to bind, so it only gets initPhotoViewHolder and keeps the
            // icon set at creation.
            initPhotoViewHolder(holder);
        } else {
            super.onBindViewHolder(holder, position - 1);
        }
    }

    @Override
    public void onViewHolderClick(int position) {
        // A tap on position 2 reaches the parent as photo 1.
        if (position == 0) {
            addingListener.onAddPhoto();
        } else {
            super.onViewHolderClick(position - 1);
        }
    }

    interface OnPhotoAddingListener {
        void onAddPhoto();
    }
}
