/*
 * A document input whose picker intent asks the system for content of a single MIME type, fixed
 * when the view is built.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.ui.view.styled.ImageIconInputView;

/**
 * A document input: a PDF, or any file when the input allows.
 */
public class SDocumentInputView extends ImageIconInputView {
    private final String mimeType;

    public SDocumentInputView(Context context, boolean pdfOnly, String caption) {
        super(context, android.R.drawable.ic_menu_upload, caption);
        mimeType = pdfOnly ? "application/pdf" : "*/*";
    }

    public int getEmptyDrawableRes() {
        return android.R.drawable.ic_menu_upload;
    }

    @Override
    protected Intent createIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType);
    }
}
