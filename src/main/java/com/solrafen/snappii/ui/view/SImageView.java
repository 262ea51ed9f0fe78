/*
 * An image view whose setValue hands the value's path to Glide, which loads the image into this
 * view.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.values.SFileValue;

/**
 * Shows an image from a file, or from a URL it downloads.
 */
public class SImageView extends AppCompatImageView implements BaseSView<SFileValue> {

    private SFileValue value;

    public SImageView(Context context, ImageView.ScaleType scaleType) {
        super(context);
        // A null scale type falls back to FIT_CENTER.
        setScaleType(scaleType != null ? scaleType : ScaleType.FIT_CENTER);
    }

    @Override
    public SFileValue getValue() {
        return value;
    }

    @Override
    public void setValue(SFileValue value) {
        this.value = value;
        // Glide replaces any earlier request made into this view, so a later value's load
        // supersedes an earlier one.
        GlideApp.with(this).load(value == null ? null : value.getPath()).into(this);
    }
}
