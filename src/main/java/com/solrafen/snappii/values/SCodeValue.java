package com.solrafen.snappii.values;

/**
 * A scanned or entered bar or QR code: its text, and for a QR code the path of its image.
 */
public class SCodeValue extends SFileValue {
    private static final long serialVersionUID = 1L;

    private boolean qrCode;
    private String imagePath;

    public SCodeValue(String controlId) {
        super(controlId);
    }

    public void setQrCode(boolean qrCode) {
        this.qrCode = qrCode;
    }

    @Override
    public String getPath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
