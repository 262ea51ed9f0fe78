/*
 * A photo form input that stores allowed actions as an int, a default value, a resolution and a
 * memo flag, all set after construction.
 */
package com.solrafen.snappii.config.controls;

public class PhotoInput extends FormInput {
    private int allowedActions;
    private String defaultValue;
    private int resolution;
    private boolean allowMemos;

    public PhotoInput(SnappiiButton button) {
        super(button);
    }

    /**
     * With the no-argument constructor, every field starts at 0, null or false until its setter
     * runs.
     */
    public PhotoInput() {
    }

    public void setAllowedActions(int allowedActions) {
        this.allowedActions = allowedActions;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setAllowMemos(boolean allowMemos) {
        this.allowMemos = allowMemos;
    }
}
