package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.ui.view.styled.ImageIconInputView;

/**
 * A bar or QR code input: a scanner app reads the code and gives its text.
 */
public class SCodeInputView extends ImageIconInputView {

    public SCodeInputView(Context context, String caption) {
        super(context, android.R.drawable.ic_menu_search, caption);
    }

    @Override
    protected Intent createIntent() {
        // Needs an installed scanner app that answers this action.
        return new Intent("com.google.zxing.client.android.SCAN");
    }

    @Override
    protected String resultPath(Intent data) {
        // The scanned text itself is returned in place of a path; null when no data came back.
        return data == null ? null : data.getStringExtra("SCAN_RESULT");
    }
}
