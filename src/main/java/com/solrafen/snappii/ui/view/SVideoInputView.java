/*
 * An image-icon input showing the system play icon, whose createIntent asks Android to record a
 * video through MediaStore's capture action.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.solrafen.snappii.ui.view.styled.ImageIconInputView;

public class SVideoInputView extends ImageIconInputView {

    public SVideoInputView(Context context, String caption) {
        super(context, android.R.drawable.ic_media_play, caption);
    }

    @Override
    protected Intent createIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }
}
