package com.solrafen.snappii.ui.view;

import java.io.Serializable;

/**
 * A report file the server made of a submission, to download.
 */
public class SharedReport implements Serializable {

    public enum Type {
        /**
         * Each constant carries the MIME type used for its file.
         */
        PDF("application/pdf"), EXCEL("application/vnd.ms-excel"), CSV("text/csv");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * The file's MIME type.
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * PDF unless set otherwise. Url and name start null.
     */
    public Type type = Type.PDF;
    public String url;
    public String name;
}
