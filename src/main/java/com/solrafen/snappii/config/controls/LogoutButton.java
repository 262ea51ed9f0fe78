/*
 * A button that holds a logout mode, a confirmation flag, an operation name and a consumer id. It
 * can be built from an existing SnappiiButton or from just a control id.
 */
package com.solrafen.snappii.config.controls;

public class LogoutButton extends SnappiiButton {
    private String mode;
    /**
     * False unless setNeedConfirmation is called.
     */
    private boolean needConfirmation;
    private String operationName;
    private int consumerId;

    public LogoutButton(SnappiiButton button) {
        super(button);
    }

    /**
     * Builds the button from a control id alone, with no SnappiiButton to start from. Every other
     * field keeps its Java default.
     */
    public LogoutButton(String controlId) {
        setControlId(controlId);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isNeedConfirmation() {
        return needConfirmation;
    }

    public void setNeedConfirmation(boolean needConfirmation) {
        this.needConfirmation = needConfirmation;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public void setConsumerId(int consumerId) {
        this.consumerId = consumerId;
    }
}
