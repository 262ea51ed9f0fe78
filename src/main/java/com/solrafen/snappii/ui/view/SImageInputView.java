package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.ui.view.styled.ImageIconInputView;

/**
 * A picture input: a photo (type 1) or a drawing (type 2).
 */
public class SImageInputView extends ImageIconInputView {
    private final int type;

    public SImageInputView(Context context, int type, String caption) {
        super(context, android.R.drawable.ic_menu_camera, caption);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    protected Intent createIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }
}
