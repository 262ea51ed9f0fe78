/*
 * Holds what the config parsers read: the tab list, controls and dynamic controls by id, fonts,
 * navigation buttons, local strings, theme, payment and canvas settings, and data sources by id.
 * Parsers fill it through the setters and add methods, and screens read it back through the
 * getters. The collection getters hand out the live collections, so changes made through them show
 * in every later read. Lookups by an unknown id return null.
 */
package com.solrafen.snappii.config;

import android.util.SparseArray;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.dynamic.DynamicControl;
import com.solrafen.snappii.config.themes.AppThemeLite;
import com.solrafen.snappii.iap.PurchaseConfig;
import com.solrafen.snappii.database.DataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The parsed app config: its tabs, every control by id, and the app-wide settings.
 */
public class Config {

    /**
     * The bundled config file for each device type; type 0 is the default.
     */
    public static final SparseArray<String> configFiles = new SparseArray<>();

    static {
        // SparseArray keys are ints, and get gives null for a device type with no entry.
        configFiles.put(0, "app_config.dat");
    }

    private String appId;
    /**
     * Boxed, so it stays null until the config sets an id.
     */
    private Integer appDbId;
    private String appState;
    private String memberType;
    /**
     * Sign-up is on unless the config turns it off.
     */
    private boolean signUpEnabled = true;
    private final List<Control> tabs = new ArrayList<>();
    /**
     * Keyed by control id; a later control with the same id replaces the earlier one.
     */
    private final Map<String, Control> controlMap = new HashMap<>();
    /**
     * Builders for controls made on request; consulted only when controlMap has no entry for the
     * id.
     */
    private final Map<String, DynamicControl> dynamicControls = new HashMap<>();
    /**
     * Insertion-ordered and duplicate-free, so fonts come back in the order they were first added.
     */
    private final Set<String> fonts = new LinkedHashSet<>();
    private final List<NavigationButton> navigationButtons = new ArrayList<>();
    private Map<String, String> localStrings = new HashMap<>();
    /**
     * The theme, payment and canvas settings start with defaults, so their getters return null
     * only after a setter was given null.
     */
    private AppThemeLite appTheme = new AppThemeLite();
    private PaymentSettings paymentSettings = new PaymentSettings();
    /**
     * A 320-wide canvas unless the config gives another width.
     */
    private CanvasSettings canvasSettings = new CanvasSettings(320);
    private boolean webViewExist;
    private boolean hasFavoritesTab;
    private String defaultSignUpFormId;
    private String defaultLoginFormId;
    private String autoUpdateFormId;
    private PurchaseConfig purchaseConfig;
    private final Map<Integer, DataSource> dataSources = new HashMap<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Integer getAppDbId() {
        return appDbId;
    }

    public void setAppDbId(Integer appDbId) {
        this.appDbId = appDbId;
    }

    public String getAppState() {
        return appState;
    }

    public void setAppState(String appState) {
        this.appState = appState;
    }

    /**
     * How members get their accounts: "ownerAssigned" when the app's owner gives member ids.
     */
    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public boolean isSignUpEnabled() {
        return signUpEnabled;
    }

    public void setSignUpEnabled(boolean signUpEnabled) {
        this.signUpEnabled = signUpEnabled;
    }

    public List<Control> getTabs() {
        return tabs;
    }

    public void addControlToControlMap(Control control) {
        // Controls without an id are not registered, so getControlById can't find them.
        if (control.getControlId() != null) {
            controlMap.put(control.getControlId(), control);
        }
    }

    /**
     * A registered control, else a dynamic one built now; null when the id is unknown.
     */
    public Control getControlById(String controlId) {
        Control control = controlMap.get(controlId);
        // A registered control wins over a dynamic one with the same id.
        if (control == null && dynamicControls.containsKey(controlId)) {
            control = dynamicControls.get(controlId).getControl(this);
        }
        return control;
    }

    public void addDynamicControl(String controlId, DynamicControl control) {
        dynamicControls.put(controlId, control);
    }

    public void addFont(String fontName) {
        // Null names are skipped, so the set never holds null.
        if (fontName != null) {
            fonts.add(fontName);
        }
    }

    public Set<String> getFonts() {
        return fonts;
    }

    public List<NavigationButton> getNavigationButtons() {
        return navigationButtons;
    }

    public String getLocalString(String key) {
        // Null when the key is missing.
        return localStrings.get(key);
    }

    public void setLocalStrings(Map<String, String> localStrings) {
        // Replaces the whole map; the map passed in is kept, not copied.
        this.localStrings = localStrings;
    }

    public AppThemeLite getAppTheme() {
        return appTheme;
    }

    public void setAppTheme(AppThemeLite appTheme) {
        this.appTheme = appTheme;
    }

    public PaymentSettings getPaymentSettings() {
        return paymentSettings;
    }

    public void setPaymentSettings(PaymentSettings paymentSettings) {
        this.paymentSettings = paymentSettings;
    }

    public CanvasSettings getCanvasSettings() {
        return canvasSettings;
    }

    public void setCanvasSettings(CanvasSettings canvasSettings) {
        this.canvasSettings = canvasSettings;
    }

    /**
     * The text size of the controls the app makes itself.
     */
    public double getInitTextSize() {
        // Fixed at 14, whatever the config holds.
        return 14;
    }

    public void setWebViewExist(boolean webViewExist) {
        this.webViewExist = webViewExist;
    }

    public void setHasFavoritesTab(boolean hasFavoritesTab) {
        this.hasFavoritesTab = hasFavoritesTab;
    }

    public String getDefaultSignUpFormId() {
        return defaultSignUpFormId;
    }

    public void setDefaultSignUpFormId(String defaultSignUpFormId) {
        this.defaultSignUpFormId = defaultSignUpFormId;
    }

    public void setDefaultLoginFormId(String defaultLoginFormId) {
        this.defaultLoginFormId = defaultLoginFormId;
    }

    public String getAutoUpdateFormId() {
        return autoUpdateFormId;
    }

    public void setAutoUpdateFormId(String autoUpdateFormId) {
        this.autoUpdateFormId = autoUpdateFormId;
    }

    public PurchaseConfig getPurchaseConfig() {
        return purchaseConfig;
    }

    public void setPurchaseConfig(PurchaseConfig purchaseConfig) {
        this.purchaseConfig = purchaseConfig;
    }

    public DataSource getDataSourceById(int dataSourceId) {
        // The int is boxed to the map's Integer key; null for an unknown id.
        return dataSources.get(dataSourceId);
    }

    public Collection<DataSource> getDataSources() {
        // A view of the map's values: a data source added later shows in it too.
        return dataSources.values();
    }

    public void addDataSource(DataSource dataSource) {
        // Keyed by the data source's own id; a second source with that id replaces the first.
        dataSources.put(dataSource.getId(), dataSource);
    }
}
