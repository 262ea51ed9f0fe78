/*
 * A control built from a control id that stores QR code content, a QR code image URL and a
 * front-camera flag, each set after construction.
 */
package com.solrafen.snappii.config.controls;

public class ScannerDetailControl extends SnappiiButton {
    private String qrCodeContent;
    private String qrCodeImageUrl;
    /**
     * Starts false until setUseFrontCamera runs.
     */
    private boolean useFrontCamera;

    public ScannerDetailControl(String controlId) {
        setControlId(controlId);
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    public void setQrCodeImageUrl(String qrCodeImageUrl) {
        this.qrCodeImageUrl = qrCodeImageUrl;
    }

    public void setUseFrontCamera(boolean useFrontCamera) {
        this.useFrontCamera = useFrontCamera;
    }
}
