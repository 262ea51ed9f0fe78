/*
 * A button that opens web content. Its fields say where that content comes from: a fixed URL or
 * HTML string, ids of fields holding them, or a zip file with an index path. Flags cover file
 * download, cookie confirmation and opening a new tab. Every field starts empty and is filled one
 * at a time through setters.
 */
package com.solrafen.snappii.config.controls;

public class BrowserButton extends SnappiiButton {
    private boolean fileDownload;
    private boolean cookieConfirmation;
    private String url;
    private String html;
    private String urlFieldId;
    private String htmlFieldId;
    private String codeSource;
    private String zipFileUrl;
    private String indexPath;
    private boolean newWebTab;
    private String type;

    public BrowserButton(SnappiiButton button) {
        super(button);
    }

    /**
     * Builds a button from its id alone, instead of passing an already parsed button to the parent
     * constructor.
     */
    public BrowserButton(String controlId) {
        setControlId(controlId);
    }

    public void setFileDownload(boolean fileDownload) {
        this.fileDownload = fileDownload;
    }

    public void setCookieConfirmation(boolean cookieConfirmation) {
        this.cookieConfirmation = cookieConfirmation;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setUrlFieldId(String urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public void setHtmlFieldId(String htmlFieldId) {
        this.htmlFieldId = htmlFieldId;
    }

    public void setCodeSource(String codeSource) {
        this.codeSource = codeSource;
    }

    public void setZipFileUrl(String zipFileUrl) {
        this.zipFileUrl = zipFileUrl;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setNewWebTab(boolean newWebTab) {
        this.newWebTab = newWebTab;
    }

    public void setType(String type) {
        this.type = type;
    }
}
