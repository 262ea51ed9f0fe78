/*
 * Supplies the pages of a ViewPager that shows a list of photo items one per page at full size.
 * Each page inflated in instantiateItem starts an image load through one Glide request template
 * built in the constructor, and hides its spinner when the load ends. Each page view is tagged
 * with its photo item so getItemPosition can find the page's new slot after the list changes.
 * destroyItem cancels the page's load before it removes the view.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.values.SPhotoSetValue;

import java.util.List;

class FullScreenImageGalleryAdapter extends PagerAdapter {

    private RequestManager glide;
    private RequestBuilder<Drawable> requestBuilder;

    private LayoutInflater inflater;
    /**
     * Held by reference, so getCount and getItemPosition always read the list as it is now; after
     * the caller changes it, notifyDataSetChanged is what makes the pager ask again.
     */
    private List<SPhotoSetValue.PhotoItem> photoItems;

    FullScreenImageGalleryAdapter(LayoutInflater inflater, RequestManager glide, List<SPhotoSetValue.PhotoItem> photoItems) {
        this.inflater = inflater;
        this.photoItems = photoItems;
        this.glide = glide;
        // Every page reuses this template: no disk caching, the image kept at its original pixel
        // size rather than shrunk to the view, and a plain white drawable shown when a load fails.
        requestBuilder = glide.asDrawable().apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .optionalFitCenter()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .error(new ColorDrawable(Color.WHITE)));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.activity_photos_detail, container, false);
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        // SRC_IN tints only the pixels the spinner actually draws, so it turns white without a
        // filled background.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        final ImageView imageView = view.findViewById(R.id.photo_item_img_view);

        SPhotoSetValue.PhotoItem photoItem = photoItems.get(position);

        String url = photoItem.getUrl();
        // getItemPosition reads this tag later to map the page back to its item.
        view.setTag(photoItem);

        requestBuilder
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on and put the white error drawable into
                        // the image view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // The image view is made visible only on success; the failure path hides
                        // the spinner and leaves the view's visibility as it is.
                        imageView.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(imageView);
        container.addView(view, 0);

        return view;
    }


    @Override
    public int getCount() {
        return photoItems.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Page keys are the inflated views themselves, as instantiateItem returns them.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (object instanceof View) {
            Object objectTag = ((View) object).getTag();
            if (objectTag instanceof SPhotoSetValue.PhotoItem) {
                // indexOf relies on PhotoItem equality. If the item moved from slot 3 to slot 1,
                // the page reports 1. If it is gone, POSITION_NONE makes the pager destroy the
                // page.
                int index = photoItems.indexOf(objectTag);
                return index != -1 ? index : POSITION_NONE;
            }
        }
        // Anything that is not a tagged view keeps its place.
        return POSITION_UNCHANGED;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            View view = (View) object;
            ImageView photoImageView = view.findViewById(R.id.photo_item_img_view);
            if (photoImageView != null) {
                // Clearing cancels a load still in flight for this view and releases its image
                // before the view leaves the container.
                glide.clear(photoImageView);
            }
            container.removeView(view);
        }
    }
}
