package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.PagesParser;

/**
 * A gallery of a data source's rows: cells side by side; with the detail view, the selected
 * row's detail shows under them.
 */
public class AdvancedGalleryControl extends AdvancedControl {
    private boolean showDetailView;
    private boolean showDetailOnScroll;
    private boolean pullToRefresh;

    public AdvancedGalleryControl(SnappiiButton button) {
        super(button);
    }

    /**
     * Reads the base control's settings first, then the three gallery flags, each from the key of
     * its own name. Missing keys are left to PagesParser.flag.
     */
    @Override
    public void parseFromJson(JsonObject json, Gson gson, Config config) {
        super.parseFromJson(json, gson, config);
        showDetailView = PagesParser.flag(json, "showDetailView");
        showDetailOnScroll = PagesParser.flag(json, "showDetailOnScroll");
        pullToRefresh = PagesParser.flag(json, "pullToRefresh");
    }

    public boolean isShowDetailView() {
        return showDetailView;
    }

    /**
     * True when scrolling the gallery shows the detail of the first row in view.
     */
    public boolean isShowDetailOnScroll() {
        return showDetailOnScroll;
    }

    public boolean isPullToRefresh() {
        return pullToRefresh;
    }
}
