/*
 * An image control that stores the field id its image comes from and a keep-original-ratio flag,
 * both set after construction.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class Image extends SnappiiButton {
    private FieldId imageFieldId;
    private boolean keepOriginalRatio;

    public Image(SnappiiButton button) {
        super(button);
    }

    public void setImageFieldId(FieldId imageFieldId) {
        this.imageFieldId = imageFieldId;
    }

    public void setKeepOriginalRatio(boolean keepOriginalRatio) {
        this.keepOriginalRatio = keepOriginalRatio;
    }
}
