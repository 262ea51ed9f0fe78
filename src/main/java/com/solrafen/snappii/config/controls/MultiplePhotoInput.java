package com.solrafen.snappii.config.controls;

/**
 * An input holding several photos. allowedActions: 1 take a photo, 2 choose from the library (or
 * from cloud storage); permissions on a photo: 2 share, 4 remove, 8 edit; resolution 1, 2 or 3
 * scales photos down to 1920, 1280 or 640 px (0 keeps them as they are).
 */
public class MultiplePhotoInput extends FormInput {
    private int allowedActions;
    private int permissions;
    private boolean allowMemos;
    private int resolution;
    /**
     * With no setters, a new input has readOnly false and a null theme name.
     */
    private boolean readOnly;
    private String inputThemeName;

    public MultiplePhotoInput() {
    }

    public void setAllowedActions(int allowedActions) {
        this.allowedActions = allowedActions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void setAllowMemos(boolean allowMemos) {
        this.allowMemos = allowMemos;
    }

    /**
     * Bit value 1 of allowedActions. For example, 3 allows both taking and choosing photos.
     */
    public boolean isAllowTakePhoto() {
        return (allowedActions & 1) != 0;
    }

    public boolean isAllowChooseFromLibrary() {
        return (allowedActions & 2) != 0;
    }

    /**
     * Bit value 1 of permissions is not read here. For example, 14 = 2 + 4 + 8 grants share,
     * remove and edit.
     */
    public boolean hasSharePermission() {
        return (permissions & 2) != 0;
    }

    public boolean hasDeletePermission() {
        return (permissions & 4) != 0;
    }

    public boolean hasEditPermission() {
        return (permissions & 8) != 0;
    }

    /**
     * This is returned as stored, with no check that it is within 0 to 3.
     */
    public int getResolution() {
        return resolution;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public String getInputThemeName() {
        return inputThemeName;
    }
}
