/*
 * A form input for uploading documents. It holds the fields that receive the uploaded file's URL
 * and image, a cloud storage name, a document type, import and action flags, help message settings
 * and a parameter name. Every value is filled by a setter after construction, and the document
 * type is the only one that can be read back.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.HelpMessageMode;

public class DocumentUploadInput extends FormInput {
    private FieldId urlFieldId;
    private FieldId imageFieldId;
    private String cloudStorage;
    private boolean useForImport;
    /**
     * Null until setDocumentType is called, so callers of getDocumentType must handle null.
     */
    private DocumentType documentType;
    private boolean showActionForAddedElements;
    /**
     * Paired with helpMessageUrl below; each is set separately.
     */
    private HelpMessageMode helpMessageMode;
    private String helpMessageUrl;
    private String parameterName;

    public DocumentUploadInput(SnappiiButton button) {
        super(button);
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public void setImageFieldId(FieldId imageFieldId) {
        this.imageFieldId = imageFieldId;
    }

    public void setCloudStorage(String cloudStorage) {
        this.cloudStorage = cloudStorage;
    }

    public void setUseForImport(boolean useForImport) {
        this.useForImport = useForImport;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public void setShowActionForAddedElements(boolean showActionForAddedElements) {
        this.showActionForAddedElements = showActionForAddedElements;
    }

    public void setHelpMessageMode(HelpMessageMode helpMessageMode) {
        this.helpMessageMode = helpMessageMode;
    }

    public void setHelpMessageUrl(String helpMessageUrl) {
        this.helpMessageUrl = helpMessageUrl;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * The three document type values this input can hold.
     */
    public enum DocumentType {
        PDF, ANY, INVALID
    }
}
