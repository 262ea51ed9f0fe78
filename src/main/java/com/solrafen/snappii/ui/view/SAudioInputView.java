/*
 * An icon input with the platform's speak-now icon; the intent it supplies asks for the system's
 * sound-recording action.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.solrafen.snappii.ui.view.styled.ImageIconInputView;

public class SAudioInputView extends ImageIconInputView {

    public SAudioInputView(Context context, String caption) {
        super(context, android.R.drawable.ic_btn_speak_now, caption);
    }

    @Override
    protected Intent createIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }
}
