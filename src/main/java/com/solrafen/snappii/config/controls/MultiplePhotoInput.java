package com.solrafen.snappii.config.controls;

public class MultiplePhotoInput extends FormInput {
    private int allowedActions;
    private int permissions;
    private boolean allowMemos;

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
}
