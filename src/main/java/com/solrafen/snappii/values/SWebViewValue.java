package com.solrafen.snappii.values;

/**
 * A web page to show: its URL or its HTML.
 */
public class SWebViewValue extends SValue {
    private static final long serialVersionUID = 1L;

    /**
     * Neither field is required and nothing here keeps them exclusive; both may be set or null.
     */
    private String html;
    private String url;

    /**
     * Built without a control id; the parent receives null.
     */
    public SWebViewValue() {
        super(null);
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
