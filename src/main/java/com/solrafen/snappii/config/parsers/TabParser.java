/*
 * Turns one tab entry of the app configuration JSON into the control that represents that tab, or
 * null when the entry has no tabType. It first builds a base SnappiiButton from the fields every
 * tab shares: title, font, id, image, name, allowed user types and an optional viewing formula. A
 * switch on tabType then either replaces that button with a specialised one or hangs a full-screen
 * child control beneath it, registering new controls in the shared Config as it goes. Several
 * branches look up controls already in the Config by fixed ids, so their result depends on what
 * was registered before this tab is parsed.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CommunityControl;
import com.solrafen.snappii.config.controls.CommunityQuestionControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.config.controls.DrawingButton;
import com.solrafen.snappii.config.controls.FavoritesControl;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.config.controls.MapNearbyControl;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.config.controls.NotificationItemControl;
import com.solrafen.snappii.config.controls.NotificationsControl;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.QRScannerButton;
import com.solrafen.snappii.config.controls.RSSReaderButton;
import com.solrafen.snappii.config.controls.ScannerDetailControl;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.config.controls.dynamic.RSSItemControl;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless holder for the tab conversion; all state it touches lives in the Config passed in.
 */
public class TabParser {
    /**
     * Returns the tab's top-level control, marked as a TAB view, and records fonts, flags and
     * child controls in config as side effects.
     */
    public static Control jsonToTab(JsonObject tabObj, Gson configGson, Config config) {
        // Without tabType there is nothing to dispatch on, so the entry is skipped and the caller
        // receives null.
        if (!tabObj.has("tabType")) {
            return null;
        }
        String tabType = tabObj.get("tabType").getAsString();

        // The base button defaults to an image button; many branches below keep it as the tab's
        // visible entry and give it a child.
        SnappiiButton button = new SnappiiButton();
        button.setAdSettings(AdSettings.parse(tabObj));
        button.setControlType(ControlType.BUTTON_IMAGE);
        // initNavigationBarTitle takes priority over title; at least one of the two keys must be
        // present, since the value is read without a further null check.
        JsonElement titleEl = tabObj.get("initNavigationBarTitle");
        if (titleEl == null) {
            titleEl = tabObj.get("title");
        }
        button.setTitle(titleEl.getAsString());

        //custom font
        JsonElement customFontEl = tabObj.get("customFont");
        if (customFontEl != null) {
            // Each custom font name is also reported to config, so the font list is built up
            // across all parsed tabs.
            String fontName = customFontEl.getAsString();
            button.setCustomFontName(fontName);
            config.addFont(fontName);
        }

        //control id
        button.setControlId(tabObj.get("tabId").getAsString());
        if (tabObj.get("controlId") != null) {
            button.setControlId(tabObj.get("controlId").getAsString());
        }
        //default image
        JsonElement image = tabObj.get("tabImageUrl");
        // Tabs without tabImageUrl fall back to a fixed image URL, so the image URL is never left
        // unset.
        if (image != null) {
            button.setImageUrl(image.getAsString());
        } else {
            button.setImageUrl("http://storage.example/temp/app.png");
        }
        button.setName(tabObj.get("tabName").getAsString());
        // The raw tabType string is kept on the button along with the parsed pieces.
        button.setControlTypeConfig(tabType);

        // this field used by Browser, PDFViewerTab and RssReader tabs
        JsonElement url = tabObj.get("url");

        // to see which User Types can see this
        JsonElement allowedUsers = tabObj.get("allowedUserTypes");
        if (allowedUsers != null) {
            JsonArray allowedUsersArray = allowedUsers.getAsJsonArray();
            button.setAllowedUserTypes(UserTypeSettings.GetSettingsFromJson(allowedUsersArray));
        }

        JsonElement permissionOption = tabObj.get("permissionOption");
        // Only the exact permissionOption value formula attaches a viewing formula; in that case
        // formulaType and viewingFormula must both be present.
        if (permissionOption != null && "formula".equals(permissionOption.getAsString())) {
            Formula formula = new Formula();

            JsonElement formulaType = tabObj.get("formulaType");
            // formulaType show gives a non-inverted formula; any other value, for example hide,
            // sets inverted to true.
            if ("show".equals(formulaType.getAsString())) {
                formula.setInverted(false);
            } else {
                formula.setInverted(true);
            }
            JsonElement viewingFormula = tabObj.get("viewingFormula");
            formula.setFormula(viewingFormula.getAsString());

            button.setViewingFormula(formula);
        }
        // Both elements may be null; the Nearby and NearbyNoCategories branches read dataSource
        // without a check, and only QRScanner reads camera.
        JsonElement dataSourceEl = tabObj.get("dataSource");
        JsonElement cameraEl = tabObj.get("camera");
        switch (tabType) {
            case "Deals": {
                // The child is created with the button's current id before the button takes a
                // fresh guid; this order holds in most branches below, so the tab's configured id
                // ends up on the full-screen control. For example tabId t1 gives the notifications
                // control id t1 and the tab button a new guid.
                SnappiiButton notifButton = new NotificationsControl(button.getControlId());
                button.setControlId(Utils.guid());
                notifButton.setControlType(ControlType.FULL_SCREEN);

                // The item control uses the fixed id notification-item and is registered and
                // linked as the notifications control's own child.
                SnappiiButton notifItem = new NotificationItemControl("notification-item");
                notifItem.setControlType(ControlType.FULL_SCREEN);
                config.addControlToControlMap(notifItem);
                notifButton.setControl(notifItem);
                config.addControlToControlMap(notifButton);
                button.setControl(notifButton);
                break;
            }
            // A calculator is a single-page UniversalFormControl built from the tab's controls
            // array, and it replaces the base button entirely.
            case "Calculator": {
                UniversalFormControl formButton = new UniversalFormControl(button);
                formButton.setTitle(button.getTitle());
                formButton.setCalculator(true);
                // The controls key is required here; each element is parsed in order by
                // ControlParser, so the page keeps the array order.
                JsonArray controlsJson = tabObj.get(ControlProperty.CONTROLS).getAsJsonArray();
                List<Control> controls = new ArrayList<>();
                for (int i = 0; i < controlsJson.size(); i++) {
                    JsonObject controlJson = controlsJson.get(i).getAsJsonObject();
                    Control control = ControlParser.parse(controlJson, configGson, config);
                    controls.add(control);
                }
                List<SnappiiPage> pages = new ArrayList<>();
                SnappiiPage page = new SnappiiPage();
                page.setControls(controls);
                pages.add(page);
                formButton.setPages(pages);
                button = formButton;
                break;
            }
            case "PaymentFormTab":
            case "SignupFormTab":
            case "LoginFormTab":
            case "UniversalFormTab":
            case "Form":
            case "PDFormTab": {
                // FormParser decides the concrete form type for all six form tab types listed
                // above.
                SnappiiButton formButton = FormParser.parse(tabType, tabObj, button, configGson, config);
                // A PDF form becomes a registered full-screen child of the base button, which
                // takes a fresh guid; every other form result replaces the base button and is
                // returned as the tab.
                if (formButton instanceof PdfFormControl) {
                    button.setControlId(Utils.guid());
                    button.setControl(formButton);
                    config.addControlToControlMap(formButton);
                    formButton.setControlType(ControlType.FULL_SCREEN);
                } else {
                    button = formButton;
                }
                break;
            }
            case "Map": {
                // The map control receives the button's id and title; the base button keeps its
                // own id here, since no guid is assigned in this branch.
                MapNearbyControl control = NearbyParser.parse(tabObj, button,
                        button.getControlId(), button.getTitle(), null, config);
                config.addControlToControlMap(control);
                button.setControl(control);
                break;
            }

            case "QRCode": {
                // The copy carries over the base button's settings; the scanner detail takes the
                // original id and the copy takes a fresh guid and becomes the tab.
                SnappiiButton qrButton = new SnappiiButton(button);
                ScannerDetailControl qrCode = new ScannerDetailControl(button.getControlId());
                qrCode.setControlType(ControlType.FULL_SCREEN);
                qrButton.setControlId(Utils.guid());
                qrButton.setControl(qrCode);
                // qrCodeContent and qrCodeImageUrl are both required keys for this tab type.
                qrCode.setQrCodeContent(tabObj.get("qrCodeContent").getAsString());
                qrCode.setQrCodeImageUrl(tabObj.get("qrCodeImageUrl").getAsString());
                JsonElement isFront = tabObj.get("useFrontCamera");
                // Only the presence of useFrontCamera is tested, so any value, even 0, turns the
                // front camera on.
                qrCode.setUseFrontCamera(isFront != null);
                config.addControlToControlMap(qrCode);
                button = qrButton;
                break;
            }
            case "QRScanner": {
                QRScannerButton scannerButton = new QRScannerButton(button.getControlId());
                button.setControlId(Utils.guid());
                scannerButton.setControlType(ControlType.FULL_SCREEN);
                // These three keys are required; only the exact string 1 yields true, so 0, true
                // or an empty string all give false.
                scannerButton.setLoadQRCodeList("1".equals(tabObj.get("loadQRCodeList").getAsString()));
                scannerButton.setShowScanButton("1".equals(tabObj.get("showScanButton").getAsString()));
                scannerButton.setNotShowActions("1".equals(tabObj.get("notShowActions").getAsString()));
                config.addControlToControlMap(scannerButton);

                // The child is whatever config holds under scanner-detail at this moment, so that
                // control must be registered before QRScanner tabs are parsed to be linked.
                scannerButton.setControl(config.getControlById("scanner-detail"));

                if (cameraEl != null) {
                    // Unlike the QRCode tab, the camera key's value matters here: only the exact
                    // string front selects the front camera.
                    scannerButton.setUseFrontCamera("front".equals(cameraEl.getAsString()));
                }
                button.setControl(scannerButton);
                break;
            }
            case "Custom": {
                CustomButton customButton = new CustomButton(button);
                // PagesParser fills the custom button's controls from the tab JSON using the
                // shared Gson and config.
                PagesParser.parse(customButton, tabObj, configGson, config);
                List<Control> controls = customButton.getControls();
                // When the tab holds exactly one control whose own children are exactly one
                // VideoButton, that wrapper level is dropped. For example [page[video]] becomes
                // [video], which lets the video sit directly under the custom button.
                if (controls != null && controls.size() == 1 && controls.get(0).getControls() != null
                        && (controls.get(0).getControls().size() == 1 && controls.get(0).getControls().get(0) instanceof VideoButton)) {
                    customButton.setControls(controls.get(0).getControls());
                }
                if (tabObj.has("availableForSubscribersOnly")) {
                    // The flag is read as an integer, and only the value 1 restricts the tab to
                    // subscribers.
                    customButton.setAvailableForSubscribersOnly(
                            tabObj.get("availableForSubscribersOnly").getAsInt() == 1
                    );
                }
                // The title is copied again after page parsing, so the custom button always
                // carries the base title.
                customButton.setTitle(button.getTitle());
                button = customButton;
                break;
            }
            case "Search": {
                SearchButton searchButton = new SearchButton(button.getControlId());
                button.setControlId(Utils.guid());
                JsonElement findDestinationTextEl = tabObj.get("findDestinationText");
                if (findDestinationTextEl != null) {
                    searchButton.setFindDestinationText(findDestinationTextEl.getAsString());
                }
                JsonElement forceResultMatchEl = tabObj.get("forceResultMatch");
                if (forceResultMatchEl != null) {
                    searchButton.setForceResultMatch(forceResultMatchEl.getAsString());
                }
                JsonElement searchRestrictionTextEl = tabObj.get("searchRestrictionText");
                if (searchRestrictionTextEl != null) {
                    searchButton.setSearchRestrictionText(searchRestrictionTextEl.getAsString());
                }
                // searchType is required and also picks the child below; the other search fields
                // are optional and left unset when absent.
                searchButton.setSearchType(tabObj.get("searchType").getAsString());
                JsonElement showOnlineSwitchEl = tabObj.get("showOnlineSwitch");
                if (showOnlineSwitchEl != null) {
                    searchButton.setShowOnlineSwitch(showOnlineSwitchEl.getAsString());
                }
                JsonElement showSearchBarEl = tabObj.get("showSearchBar");
                if (showSearchBarEl != null) {
                    searchButton.setShowSearchBar(showSearchBarEl.getAsString());
                }
                JsonElement websiteUrlEl = tabObj.get("websiteUrl");
                if (websiteUrlEl != null) {
                    searchButton.setWebsiteUrl(websiteUrlEl.getAsString());
                }
                searchButton.setControlType(ControlType.FULL_SCREEN);
                // Business searches open results in the control registered as nearby-item; every
                // other search type uses web-item.
                if ("business".equals(searchButton.getSearchType())) {
                    searchButton.setControl(config.getControlById("nearby-item"));

                } else {
                    searchButton.setControl(config.getControlById("web-item"));
                }
                config.addControlToControlMap(searchButton);
                button.setControl(searchButton);
                break;
            }
            case "RssReader": {
                // All RSS tabs share this one item id, and the item is stored as a dynamic control
                // rather than in the control map.
                String controlId = "rss-item-control";
                RSSReaderButton rssButton = new RSSReaderButton(button.getControlId());
                rssButton.setTitle(button.getTitle());
                button.setControlId(Utils.guid());
                rssButton.setControlType(ControlType.FULL_SCREEN);
                // url must be present for this tab type, since it is read without a null check.
                rssButton.setUrl(url.getAsString());
                RSSItemControl rssControl = new RSSItemControl(controlId);
                rssControl.setControlType(ControlType.FULL_SCREEN);
                config.addDynamicControl(controlId, rssControl);
                config.addControlToControlMap(rssButton);
                button.setControl(rssButton);
                break;
            }
            case "NearbyNoCategories": {
                NearbyNoCategoriesButton nearbyButton = new NearbyNoCategoriesButton(button.getControlId());
                button.setControlId(Utils.guid());
                // dataSource is required for this tab type.
                nearbyButton.setDataSource(dataSourceEl.getAsString());
                JsonElement searchText = tabObj.get("searchText");
                if (searchText != null) {
                    nearbyButton.setSearchText(searchText.getAsString());
                }
                // The forceResultMatch key supplies the exclude-from-search value for this tab
                // type.
                JsonElement excludeFromSearch = tabObj.get("forceResultMatch");
                if (excludeFromSearch != null) {
                    nearbyButton.setExcludeFromSearch(excludeFromSearch.getAsString());
                }
                nearbyButton.setControlType(ControlType.FULL_SCREEN);
                // Results open in the control registered under nearby-item, the same child used by
                // Favorites and business searches.
                nearbyButton.setControl(config.getControlById("nearby-item"));
                config.addControlToControlMap(nearbyButton);
                button.setControl(nearbyButton);
                break;
            }
            case "Favorites": {
                FavoritesControl favoriteButton = new FavoritesControl(button.getControlId());
                button.setControlId(Utils.guid());
                // Marks the whole config as having a favorites tab, a flag that stays set once any
                // Favorites tab is parsed.
                config.setHasFavoritesTab(true);
                favoriteButton.setControlType(ControlType.FULL_SCREEN);
                favoriteButton.setControl(config.getControlById("nearby-item"));
                config.addControlToControlMap(favoriteButton);
                button.setControl(favoriteButton);
                break;
            }
            case "Nearby": {
                NearbyButton nearbyButton = new NearbyButton(button.getControlId());
                button.setControlId(Utils.guid());
                // dataSource is required; the list child is looked up by a fixed id, so it depends
                // on that control already being registered.
                nearbyButton.setDataSource(dataSourceEl.getAsString());
                nearbyButton.setControlType(ControlType.FULL_SCREEN);
                nearbyButton.setControl(config.getControlById("nearby-bisiness-list"));
                config.addControlToControlMap(nearbyButton);
                button.setControl(nearbyButton);
                break;
            }
            case "Drawing": {
                //add drawing button with no content
                DrawingButton drawingButton = new DrawingButton(button.getControlId());
                button.setControlId(Utils.guid());
                drawingButton.setControlType(ControlType.FULL_SCREEN);

                config.addControlToControlMap(drawingButton);
                button.setControl(drawingButton);
                break;
            }
            case "Logout": {
                LogoutButton logoutButton = new LogoutButton(button.getControlId());
                button.setControlId(Utils.guid());
                logoutButton.setTitle(button.getTitle());
                // mode and operationName are optional; needConfirmation is treated as true only
                // when its integer value is 1.
                if (tabObj.get("mode") != null) {
                    logoutButton.setMode(tabObj.get("mode").getAsString());
                }
                if (tabObj.has("needConfirmation")) {
                    logoutButton.setNeedConfirmation(tabObj.get("needConfirmation").getAsInt() == 1);
                }
                JsonElement logoutOperationName = tabObj.get("operationName");
                if (logoutOperationName != null) {
                    logoutButton.setOperationName(logoutOperationName.getAsString());
                }
                JsonElement consumerIdEl = tabObj.get("consumerId");
                if (consumerIdEl != null) {
                    // A blank consumerId is ignored; a non-blank value must parse as an integer,
                    // since getAsInt is used.
                    if (StringUtils.isNotBlank(consumerIdEl.getAsString())) {
                        logoutButton.setConsumerId(consumerIdEl.getAsInt());
                    }
                }
                config.addControlToControlMap(logoutButton);
                button.setControl(logoutButton);
                break;
            }
            case "Browser": {
                // The browser control takes the original id; unlike most branches, the base
                // button's id is replaced only after registration, which is equivalent because the
                // id was already captured here.
                BrowserButton browserButton = new BrowserButton(button.getControlId());
                browserButton.setTitle(button.getTitle());
                browserButton.setControlType(ControlType.FULL_SCREEN);
                if (url != null) {
                    browserButton.setUrl(url.getAsString());
                }
                if (tabObj.has("hasCookieConfirmation")) {
                    // Cookie confirmation is on only for an integer value of 1; absent means the
                    // default is left untouched.
                    browserButton.setCookieConfirmation(tabObj.get("hasCookieConfirmation").getAsInt() == 1);
                }
                // html, codeSource, zipFileUrl and indexPath are each optional and copied only
                // when present.
                JsonElement htmlEl = tabObj.get("html");
                if (htmlEl != null) {
                    browserButton.setHtml(htmlEl.getAsString());
                }
                JsonElement codeSourceEl = tabObj.get("codeSource");
                if (codeSourceEl != null) {
                    browserButton.setCodeSource(codeSourceEl.getAsString());
                }
                JsonElement zipFileUrl = tabObj.get("zipFileUrl");
                if (zipFileUrl != null) {
                    browserButton.setZipFileUrl(zipFileUrl.getAsString());
                }
                JsonElement indexPath = tabObj.get("indexPath");
                if (indexPath != null) {
                    browserButton.setIndexPath(indexPath.getAsString());
                }
                config.addControlToControlMap(browserButton);
                button.setControlId(Utils.guid());
                button.setControl(browserButton);
                // Any Browser tab marks the config as containing a web view.
                config.setWebViewExist(true);
                break;
            }
            case "PDFViewerTab": {
                PDFViewerControl pdfButton = new PDFViewerControl(button.getControlId());
                button.setControlId(Utils.guid());
                pdfButton.setControlType(ControlType.FULL_SCREEN);
                // Unlike RssReader, a PDF viewer tab without url is accepted and leaves the url
                // unset.
                if (url != null) {
                    pdfButton.setUrl(url.getAsString());
                }
                config.addControlToControlMap(pdfButton);
                button.setControl(pdfButton);
                break;
            }
            case "Community":
                CommunityControl communityControl = new CommunityControl(button.getControlId());
                button.setControlId(Utils.guid());
                // Both explanation texts are required keys; disableAddDiscussions is optional and
                // counts as true only when its integer value is 1.
                communityControl.setExplainCommunityMessage(tabObj.get("explainCommunityMessage").getAsString());
                communityControl.setExplainCommunityTitle(tabObj.get("explainCommunityTitle").getAsString());
                JsonElement disableAddDiscussions = tabObj.get("disableAddDiscussions");
                communityControl.setDisableAddDiscussions(disableAddDiscussions != null && disableAddDiscussions.getAsInt() == 1);
                communityControl.setControlType(ControlType.FULL_SCREEN);

                config.addControlToControlMap(communityControl);
                // The question item uses the fixed id question-item and becomes the community
                // control's child.
                SnappiiButton communityQuestionItem = new CommunityQuestionControl("question-item");
                communityQuestionItem.setControlType(ControlType.FULL_SCREEN);
                config.addControlToControlMap(communityQuestionItem);
                communityControl.setControl(communityQuestionItem);
                button.setControl(communityControl);
                break;
            case "AdvancedListTab":
            case "AdvancedMapTab":
            case "AdvancedGalleryTab":
            case "FormReportListTab":
            case "CalendarTab":
                // All advanced tab types are delegated to AdvancedControlParser, whose result
                // replaces the base button.
                button = AdvancedControlParser.parse(tabType, tabObj, button, configGson, config);
                break;
            // Unknown tab types keep the plain base button with no child, so they still render as
            // an image tab.
            default:
                break;
        }
        // Whatever the branch produced, the returned control is marked as a TAB view with view
        // type 0, including replacements such as form, custom or advanced controls.
        button.setControlView(Control.ControlView.TAB);
        button.setControlViewType(0);
        return button;
    }
}
