/*
 * Turns the app config's JSON text into a Config in one pass: the top-level settings first, then
 * the built-in web screen, then each tab through TabParser, then the data sources. Tabs and the
 * web screen are added to the config's control map as they are built, and the control parsers
 * called for a tab may add more, so control ids are looked up through that one map. Optional keys
 * leave their setting unset or null, while signUpEnabled defaults to on.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.config.CanvasSettings;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.themes.AppThemeLite;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.database.DataSource;

import java.util.Collections;
import java.util.Map;

/**
 * Builds the Config from the app config's JSON: the app's ids, its localised strings and its
 * tabs in order.
 */
public class ConfigParser {

    /**
     * The text must be a JSON object with a "tabs" array; getAsJsonArray gives null for a missing
     * key, and the loop over it would then throw.
     */
    public static Config parse(String json) {
        Gson gson = new Gson();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        Config config = new Config();
        config.setAppId(root.has("appId") ? root.get("appId").getAsString() : null);
        config.setAppDbId(root.has("appDbId") ? root.get("appDbId").getAsInt() : null);
        config.setAppState(root.has("appState") ? root.get("appState").getAsString() : null);
        config.setMemberType(root.has("memberType") ? root.get("memberType").getAsString() : null);
        // On unless the key is present and false: absent gives true, false gives false.
        config.setSignUpEnabled(!root.has("signUpEnabled") || root.get("signUpEnabled").getAsBoolean());
        // A missing "appTheme" makes getAsJsonObject return null, which AppThemeLite.parse turns
        // into its default colours.
        config.setAppTheme(AppThemeLite.parse(root.getAsJsonObject("appTheme")));
        if (root.has("canvasWidth")) {
            config.setCanvasSettings(new CanvasSettings(root.get("canvasWidth").getAsDouble()));
        }
        if (root.has("paymentSettings")) {
            config.setPaymentSettings(gson.fromJson(root.get("paymentSettings"), PaymentSettings.class));
        }
        if (root.has("localization")) {
            config.setLocalStrings(gson.fromJson(root.get("localization"), new TypeToken<Map<String, String>>() {
            }.getType()));
        }
        if (root.has("purchaseConfig")) {
            config.setPurchaseConfig(gson.fromJson(root.get("purchaseConfig"), PurchaseConfig.class));
        }
        // Built from no JSON at all, and added to the control map before any tab is parsed.
        addWebScreen(config);
        for (JsonElement tabEl : root.getAsJsonArray("tabs")) {
            // A null tab is skipped, so getTabs() holds only the tabs that were built, in the
            // JSON's order.
            Control tab = TabParser.jsonToTab(tabEl.getAsJsonObject(), gson, config);
            if (tab != null) {
                config.getTabs().add(tab);
                config.addControlToControlMap(tab);
            }
        }
        if (root.has("dataSources")) {
            for (JsonElement dataSourceEl : root.getAsJsonArray("dataSources")) {
                // Gson builds each DataSource through its no-argument constructor, so a data
                // source without "type" stays REMOTE and one without a primary key field name
                // keeps the default one.
                config.addDataSource(gson.fromJson(dataSourceEl, DataSource.class));
            }
        }
        return config;
    }

    /**
     * The screen that shows a web page the server answers with: "html-button", whose page holds
     * the web view "web-item".
     */
    private static void addWebScreen(Config config) {
        BrowserButton webItem = new BrowserButton("web-item");
        // FRAME: the web view is drawn inside the page of "html-button" rather than opened as a
        // screen of its own.
        webItem.setControlType(ControlType.FRAME);
        SnappiiButton screen = new SnappiiButton();
        screen.setControlId("html-button");
        // One page with no title, holding the web view as its only control.
        screen.setPages(Collections.singletonList(new SnappiiPage(null, Collections.singletonList(webItem))));
        // Both go into the control map, so the screen can be opened by the id "html-button".
        config.addControlToControlMap(webItem);
        config.addControlToControlMap(screen);
    }
}
