/*
 * An advanced control whose data source is always the reports source: after the superclass parse
 * it forces the data source id to -1.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * The reports of past submissions: the rows of data source -1.
 */
public class FormReportListControl extends AdvancedControl {
    public static final int REPORTS_DATA_SOURCE_ID = -1;

    public FormReportListControl(SnappiiButton button) {
        super(button);
    }

    @Override
    public void parseFromJson(JsonObject json, Gson gson, Config config) {
        super.parseFromJson(json, gson, config);
        // Set after super.parseFromJson, so -1 replaces any data source id the superclass parse
        // left in place.
        setDataSourceId(REPORTS_DATA_SOURCE_ID);
    }
}
