/*
 * Shows a list of photos as cells in a RecyclerView, loading each one through a shared Glide
 * request and applying the adapter's enabled and required flags to every cell at bind time. A tap
 * on a cell goes from the view holder's own click listener to the adapter, which passes the
 * adapter position on to the OnPhotoClickListener given at construction. Changing either flag or
 * the item list rebinds all cells through notifyDataSetChanged.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.imageloader.Photo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class PhotoSetRecyclerAdapter extends RecyclerView.Adapter<PhotoSetRecyclerAdapter.PhotoViewHolder>
        implements OnViewHolderClickListener {

    /**
     * After setItems this is the caller's own list, not a copy, so clear() empties the very list
     * the caller passed in.
     */
    private List<Photo> photos = new ArrayList<>();
    private boolean isEnabled = true;
    private boolean isRequired = false;

    private final OnPhotoClickListener photoClickListener;
    private final RequestBuilder<Drawable> glide;

    PhotoSetRecyclerAdapter(OnPhotoClickListener photoClickListener, RequestBuilder<Drawable> glide) {
        this.photoClickListener = photoClickListener;
        this.glide = glide;
    }

    public void setEnabled(boolean isEnabled) {
        // Returning early when the flag is unchanged avoids a full rebind of every cell.
        if (this.isEnabled == isEnabled) {
            return;
        }
        this.isEnabled = isEnabled;
        notifyDataSetChanged();
    }

    public void setRequired(boolean isRequired) {
        if (this.isRequired == isRequired) {
            return;
        }
        this.isRequired = isRequired;
        // Every visible cell is rebound so its required state follows the new flag.
        notifyDataSetChanged();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_photo_cell_view, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        initPhotoViewHolder(holder);
        Photo photo = getItem(position);

        glide.load(photo).into((ImageView) holder.itemView);
    }

    /**
     * The item layout's root view must be a SquareImageView, or these casts fail. Flags and the
     * click listener are applied again on every bind because a recycled holder keeps whatever
     * state it had for its previous item.
     */
    void initPhotoViewHolder(PhotoViewHolder holder) {
        holder.itemView.setEnabled(isEnabled);
        ((SquareImageView)holder.itemView).setRequired(isRequired);
        holder.setOnViewHolderClickListener(this);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public void onViewHolderClick(int position) {
        photoClickListener.onPhotoClick(position);
    }

    public void setItems(List<Photo> items) {
        checkNotNull(items);
        this.photos = items;
        notifyDataSetChanged();
    }

    public void clear() {
        photos.clear();
        notifyDataSetChanged();
    }

    protected Photo getItem(int position) {
        return photos.get(position);
    }

    interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    protected static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnViewHolderClickListener listener;

        PhotoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        void setOnViewHolderClickListener(OnViewHolderClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The listener is only attached during binding, so a click before the first bind is
            // dropped.
            if (listener == null) {
                return;
            }
            // The position is NO_POSITION (-1) when the item was removed or the data changed and
            // layout has not caught up yet. Forwarding it would make photos.get fail or point at
            // the wrong photo.
            int position = getAdapterPosition();
            if (RecyclerView.NO_POSITION == position) {
                return;
            }
            listener.onViewHolderClick(position);
        }

    }

    private void checkNotNull(Object param) {
        Objects.requireNonNull(param);
    }
}
