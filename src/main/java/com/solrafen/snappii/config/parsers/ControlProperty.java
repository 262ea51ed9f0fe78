package com.solrafen.snappii.config.parsers;

/**
 * Keys of the config's JSON that several parsers read.
 */
public class ControlProperty {
    /**
     * Each key holds an array. PagesParser treats a missing key as an empty array.
     */
    public static final String CONTROLS = "controls";
    public static final String PAGES = "pages";
}
