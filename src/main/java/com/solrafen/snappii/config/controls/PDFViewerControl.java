/*
 * A viewer control that holds a URL, a field id and a second icon. It can be built from an
 * existing SnappiiButton or from a control id, and only the URL can be read back.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class PDFViewerControl extends SnappiiButton {
    private String url;
    private FieldId fieldId;
    private String icon2;

    public PDFViewerControl(SnappiiButton button) {
        super(button);
    }

    /**
     * The id-only constructor leaves url, fieldId and icon2 null until their setters run.
     */
    public PDFViewerControl(String controlId) {
        setControlId(controlId);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }
}
