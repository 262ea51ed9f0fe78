/*
 * A scanner button built from a control id that carries four flags: load a code list, show a scan
 * button, do not show actions, and use the front camera.
 */
package com.solrafen.snappii.config.controls;

public class QRScannerButton extends SnappiiButton {
    /**
     * All four flags start false until their setters run, so a button built only from its id has
     * every option off.
     */
    private boolean loadQRCodeList;
    private boolean showScanButton;
    private boolean notShowActions;
    private boolean useFrontCamera;

    public QRScannerButton(String controlId) {
        setControlId(controlId);
    }

    public void setLoadQRCodeList(boolean loadQRCodeList) {
        this.loadQRCodeList = loadQRCodeList;
    }

    public void setShowScanButton(boolean showScanButton) {
        this.showScanButton = showScanButton;
    }

    public void setNotShowActions(boolean notShowActions) {
        this.notShowActions = notShowActions;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }
}
