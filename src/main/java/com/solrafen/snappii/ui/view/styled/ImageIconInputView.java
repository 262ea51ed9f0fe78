/*
 * Subclasses supply createIntent, and a click starts that activity with a request code tied to
 * this control through ActivityResultBus. onActivityResult accepts only the matching result, turns
 * it into a path with resultPath and writes it into the current value through changed. setValue
 * both stores the value and redraws the image, loading only local paths and otherwise falling back
 * to the icon.
 */
package com.solrafen.snappii.ui.view.styled;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.view.BaseSView;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.values.SFileValue;

/**
 * An input that takes a file from another activity (camera, picker, recorder…): an icon with a
 * caption, or the picked image. The file's URI becomes the value's path.
 */
public abstract class ImageIconInputView extends LinearLayout
        implements BaseSView<SFileValue>, WaitActivityResult, SCanBeChanged {

    private final ImageView imageView;
    private final TextView captionView;
    /**
     * Drawable shown whenever the value has no local path.
     */
    private final int iconRes;
    /**
     * Must be set through setValue before a result arrives, since with null onActivityResult drops
     * the result.
     */
    private SFileValue value;
    private UserInputListener userInputListener;

    public ImageIconInputView(Context context, int iconRes, String caption) {
        super(context);
        this.iconRes = iconRes;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        imageView = new ImageView(context);
        // Weights 1 and 2 give the image a third of the width and the caption two thirds.
        addView(imageView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        captionView = new TextView(context);
        captionView.setText(caption);
        addView(captionView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));
        setOnClickListener(v -> start());
    }

    /**
     * The activity that gives the file.
     */
    protected abstract Intent createIntent();

    protected void start() {
        // The bundle carries this control's id, which onActivityResult compares to accept only its
        // own result.
        SBundle bundle = new SBundle(getControlId());
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(bundle);
        ((Activity) getContext()).startActivityForResult(createIntent(), requestCode);
    }

    /**
     * The path of the activity's result; the URI of its data by default.
     */
    protected String resultPath(Intent data) {
        // A null intent or an intent without a data URI gives null, which onActivityResult treats
        // as no result.
        Uri uri = data == null ? null : data.getData();
        return uri == null ? null : uri.toString();
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        // A result for another control, or one that is not RESULT_OK, is not consumed and returns
        // false.
        if (!bundle.getControlId().equals(getControlId()) || bundle.getResultCode() != Activity.RESULT_OK) {
            return false;
        }
        String path = resultPath(bundle.getData());
        if (path == null || value == null) {
            return false;
        }
        changed(path);
        return true;
    }

    protected void changed(String path) {
        // The value is changed in place and marked as no longer the default.
        value.setPath(path);
        value.setDefault(false);
        // Setting the same object again redraws the image from its new path.
        setValue(value);
        // The user-input listener runs before notifyValueChanged.
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
        notifyValueChanged(value);
    }

    @Override
    public SFileValue getValue() {
        return value;
    }

    @Override
    public void setValue(SFileValue value) {
        this.value = value;
        String path = value == null ? null : value.getPath();
        boolean local = path != null && (path.startsWith("/") || path.startsWith("content:"));
        GlideApp.with(this).load(local ? path : null).fallback(iconRes).into(imageView);
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        userInputListener = listener;
    }
}
