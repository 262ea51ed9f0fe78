/*
 * A button that carries a login mode, an operation name and a consumer id, each set after
 * construction. The operation name and consumer id can also be read back.
 */
package com.solrafen.snappii.config.controls;

public class LoginButton extends SnappiiButton {
    private String mode;
    private String operationName;
    /**
     * Stays 0 until setConsumerId runs.
     */
    private int consumerId;

    public LoginButton(SnappiiButton button) {
        super(button);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public int getConsumerId() {
        return consumerId;
    }

    public void setConsumerId(int consumerId) {
        this.consumerId = consumerId;
    }
}
