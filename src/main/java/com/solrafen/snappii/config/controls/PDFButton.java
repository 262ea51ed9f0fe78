/*
 * A button that holds a second image URL, a document URL and a field id. All three are set after
 * construction, and none is read back here.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class PDFButton extends SnappiiButton {
    private String imageUrl2;
    private String url;
    private FieldId fieldId;

    public PDFButton(SnappiiButton button) {
        super(button);
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }
}
