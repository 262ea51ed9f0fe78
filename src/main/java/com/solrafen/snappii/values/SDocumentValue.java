package com.solrafen.snappii.values;

public class SDocumentValue extends SFileValue {
    private static final long serialVersionUID = 1L;

    private String previewPath;

    public SDocumentValue(String controlId) {
        super(controlId);
    }

    public String getPreviewPath() {
        return previewPath;
    }
}
