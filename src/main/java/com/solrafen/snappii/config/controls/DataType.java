package com.solrafen.snappii.config.controls;

public enum DataType {
    TEXT, PASSWORD, EMAIL, WEB_SITE, PHONE, ZIP, SSN, NUMBER, CURRENCY, CUSTOM, DATE, DATETIME, TIME;

    /**
     * Config names are matched without case, and "website" or "web-site" name WEB_SITE; unknown
     * names are plain text.
     */
    public static DataType fromString(String name) {
        // Example: " Web-Site " becomes "WEB_SITE". "website" has no separator, so it needs the
        // check below. A null name throws.
        String key = name.trim().toUpperCase().replace('-', '_');
        if ("WEBSITE".equals(key)) {
            return WEB_SITE;
        }
        for (DataType type : values()) {
            if (type.name().equals(key)) {
                return type;
            }
        }
        return TEXT;
    }
}
