package com.solrafen.snappii.ui.view;

/**
 * One rule that places a control: its LEFT, TOP, WIDTH or HEIGHT is the target's property times
 * the multiplier plus the value. The target "parent" is the page; "content" sizes the control to
 * what it shows; a null target makes the value absolute.
 */
public class Constraint {

    public enum ConstraintType {
        LEFT, TOP, WIDTH, HEIGHT
    }

    /**
     * Which side of the target is read. For the "parent" target only WIDTH gives a non-zero base.
     */
    public enum BindedProperty {
        LEFT, TOP, BOTTOM, WIDTH
    }

    private ConstraintType type;
    private String targetId;
    private BindedProperty bindedProperty;
    private float value;
    /**
     * Stays 1 when the fields are filled without the public constructor, so the target's property
     * is then taken unscaled.
     */
    private float multiplier = 1;

    private Constraint() {
    }

    public Constraint(ConstraintType type, String targetId, BindedProperty bindedProperty, float value, float multiplier) {
        this.type = type;
        this.targetId = targetId;
        this.bindedProperty = bindedProperty;
        this.value = value;
        this.multiplier = multiplier;
    }

    public ConstraintType getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public BindedProperty getBindedProperty() {
        return bindedProperty;
    }

    public float getValue() {
        return value;
    }

    public float getMultiplier() {
        return multiplier;
    }
}
