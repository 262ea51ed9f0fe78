/*
 * A button that stores QR code content and a QR code image URL. Both are strings set after
 * construction and are not read back here.
 */
package com.solrafen.snappii.config.controls;

public class QRCodeButton extends SnappiiButton {
    private String qrCodeContent;
    private String qrCodeImageUrl;

    public QRCodeButton(SnappiiButton button) {
        super(button);
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    public void setQrCodeImageUrl(String qrCodeImageUrl) {
        this.qrCodeImageUrl = qrCodeImageUrl;
    }
}
