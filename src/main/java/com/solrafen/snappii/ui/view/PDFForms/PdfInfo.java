package com.solrafen.snappii.ui.view.PDFForms;

import com.google.gson.Gson;

/**
 * What the viewer page's script reports of a document: its page count and its permissions.
 */
public class PdfInfo {
    public int numPages;
    /**
     * This is non-null even when the report omits permissions, so callers read it unchecked.
     */
    public Permissions permissions = new Permissions();

    public static PdfInfo fromJson(String json) {
        // When the report has no page count, numPages is 0 and the pager shows no pages.
        return new Gson().fromJson(json, PdfInfo.class);
    }

    /**
     * What the document's author permits (its security flags); a document without them permits
     * all.
     */
    public static class Permissions {
        /**
         * Gson keeps these defaults for any flag the report leaves out.
         */
        public boolean print = true;
        public boolean modify = true;
        public boolean copy = true;
        public boolean annotate = true;
        public boolean fillForms = true;

        public boolean isAnythingPermitted() {
            return print || modify || copy || annotate || fillForms;
        }
    }
}
