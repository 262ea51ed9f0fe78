/*
 * Turns one JSON control description from the app config into a Control object and registers it,
 * plus any companion controls, with the shared Config. parse first loads a plain SnappiiButton
 * with the settings every control has: frame, image-or-text kind, ids, theme, titles, custom font
 * and the enable and show formulas. It then uses the "controlType" string to pick one branch, and
 * that branch either wraps the button in a specific control class or keeps the button as a
 * launcher whose child control takes over the button's original id. After the branch, constraints,
 * the config control map, form-input fields, validators and the sharing and auto-move flags are
 * applied to whichever object became the result. Any failure other than IllegalArgumentException
 * is rethrown as an IllegalArgumentException naming the control's type, title and name, and the
 * private helpers build frames, formulas and the image-source bit mask.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.HelpMessageMode;
import com.solrafen.snappii.config.SnappiiPageExtendedParser;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.AddToCartButton;
import com.solrafen.snappii.config.controls.AddToContactsButton;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.AudioPlayer;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CallButton;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.ClearButton;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.CountInput;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingButton;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.EmailButton;
import com.solrafen.snappii.config.controls.EmailPhotoButton;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.ForgotPasswordButton;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.GetDirectionsButton;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.ImageScaleType;
import com.solrafen.snappii.config.controls.Instructions;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.LoginButton;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.config.controls.MapNearbyControl;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultilineEntryInput;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.NearbyButton;
import com.solrafen.snappii.config.controls.NearbyNoCategoriesButton;
import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.PostFacebookButton;
import com.solrafen.snappii.config.controls.PostTwitterButton;
import com.solrafen.snappii.config.controls.QRCodeButton;
import com.solrafen.snappii.config.controls.QRScannerButton;
import com.solrafen.snappii.config.controls.RSSReaderButton;
import com.solrafen.snappii.config.controls.RadioGroup;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.RecordQuality;
import com.solrafen.snappii.config.controls.ReminderButton;
import com.solrafen.snappii.config.controls.RemoveAccountButton;
import com.solrafen.snappii.config.controls.ResetButton;
import com.solrafen.snappii.config.controls.SearchButton;
import com.solrafen.snappii.config.controls.SectionBreaker;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.config.controls.SendSMSButton;
import com.solrafen.snappii.config.controls.ShareButton;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.controls.SignupButton;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.config.controls.SubmitButton;
import com.solrafen.snappii.config.controls.SubscriptionButton;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.TrackingButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.config.controls.VideoButton;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.config.controls.dynamic.AdvancedAddressList;
import com.solrafen.snappii.config.controls.dynamic.AdvancedAddressListWrapper;
import com.solrafen.snappii.config.controls.dynamic.AdvancedCardList;
import com.solrafen.snappii.config.controls.dynamic.AdvancedCardListWrapper;
import com.solrafen.snappii.config.controls.dynamic.RSSItemControl;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.config.themes.TextLabelTheme;
import com.solrafen.snappii.ui.validation.Validation;
import com.solrafen.snappii.ui.validation.ValidationsFactory;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Holds only static methods and no fields, so every effect of parsing lands in the Config passed
 * in and in the controls it creates.
 */
public class ControlParser {

    /**
     * Returns the control for ctrlObj, which is either a specific subclass built around the common
     * SnappiiButton or the button itself carrying a child control. Side effects on config include
     * control-map entries, dynamic controls, fonts, the web-view flag, default form ids and the
     * navigation-button list, and a failure can leave some of these already applied. The catch
     * blocks at the end rethrow every failure as IllegalArgumentException.
     */
    public static Control parse(JsonObject ctrlObj,
                                Gson gson,
                                Config config)
            throws IllegalArgumentException {
        // Generic error text used when the failing object has no controlType, title or name to
        // quote; the catch block replaces it otherwise.
        String message = "Invalid config. Cannot parse controls. ";

        try {
            // Common settings are collected here once and handed to most branch constructors, so
            // each branch only parses the keys specific to its type.
            SnappiiButton snappiiButton = new SnappiiButton();
            // The control that is returned; stays the plain button when the parsed control is opened from it
            SnappiiButton control = snappiiButton;
            // Ad settings are read from the whole control object before any other key, for every
            // control type.
            snappiiButton.setAdSettings(AdSettings.parse(ctrlObj));

            JsonElement frameJsonEl = ctrlObj.get("frame");
            // The frame is optional; getFrameFromObj turns any missing side into 0. A "frame"
            // value that is not a JSON object makes getAsJsonObject throw, and the generic catch
            // below wraps that error.
            if (frameJsonEl != null) {
                snappiiButton.setFrame(getFrameFromObj(frameJsonEl.getAsJsonObject()));
            }

            // A second, independent frame is stored for PDF output; it is parsed the same way and
            // is also optional.
            JsonElement pdfFrameJsonEl = ctrlObj.get("pdfFrame");
            if (pdfFrameJsonEl != null) {
                snappiiButton.setPdfFrame(getFrameFromObj(pdfFrameJsonEl.getAsJsonObject()));
            }

            JsonElement imageUrlEl = ctrlObj.get("imageUrl");
            // BUTTON_IMAGE is the default and is replaced by BUTTON_TEXT when "imageUrl" is absent
            // or blank, so {"imageUrl": "  "} gives a text button and stores no URL.
            snappiiButton.setControlType(ControlType.BUTTON_IMAGE);
            if (imageUrlEl != null) {
                if (StringUtils.isNotBlank(imageUrlEl.getAsString())) {
                    snappiiButton.setImageUrl(imageUrlEl.getAsString());
                } else {
                    snappiiButton.setControlType(ControlType.BUTTON_TEXT);
                }
            } else {
                snappiiButton.setControlType(ControlType.BUTTON_TEXT);
            }
            // The raw element, which is null when the key is missing, is passed on so that the
            // button decides how to read the id.
            snappiiButton.setControlIdFromJson(ctrlObj.get("controlId"));

            JsonElement tableInputId = ctrlObj.get("tableInputId");
            // The literal "_dontuse_" counts the same as a missing key, so no table input id is
            // stored for it.
            if (tableInputId != null && !"_dontuse_".equals(tableInputId.getAsString())) {
                snappiiButton.setTableInputId(tableInputId.getAsString());
            }

            // "controlType" is required; when it is missing, get returns null, the resulting
            // NullPointerException is caught below and rethrown as IllegalArgumentException.
            String controlType = ctrlObj.get("controlType").getAsString();
            snappiiButton.setControlTypeConfig(controlType);

            // Empty unless given; only the ChartButton and ReminderButton branches read it, and
            // there an empty value picks the launcher layout.
            String frameType = "";
            if (ctrlObj.has("frameType")) {
                frameType = ctrlObj.get("frameType").getAsString();
            }

            // The linked label id is copied verbatim; the Label branch reads a separate
            // "linkedButtonId" for the opposite direction.
            if (ctrlObj.has("linkedLabelId")) {
                snappiiButton.setLinkedControlId(ctrlObj.get("linkedLabelId").getAsString());
            }

            // The theme parser also receives config, so the theme can be resolved against app-wide
            // settings.
            snappiiButton.setTheme(ButtonTheme.parseFromJson(ctrlObj, config));

            // Every optional key used by more than one branch is looked up once here; each lookup
            // returns null when the key is absent, so branches test for null before reading,
            // except where a key is required.
            JsonElement emailAddressEl = ctrlObj.get("emailAddress");
            JsonElement emailFieldIdEl = ctrlObj.get("emailFieldId");
            JsonElement textFieldIdEl = ctrlObj.get("textFieldId");
            JsonElement textEl = ctrlObj.get("text");
            JsonElement urlFieldIdEl = ctrlObj.get("urlFieldId");
            JsonElement mediaFieldIdEl = ctrlObj.get("mediaFieldId");
            JsonElement thumbnailFieldIdEl = ctrlObj.get("thumbnailFieldId");
            JsonElement dataSourceIdEl = ctrlObj.get("dataSourceId");
            JsonElement urlEl = ctrlObj.get("url");
            JsonElement mediaUrlEl = ctrlObj.get("mediaUrl");
            JsonElement thumbnailUrlEl = ctrlObj.get("thumbnailUrl");
            JsonElement imageFieldIdEl = ctrlObj.get("imageFieldId");
            JsonElement isSharingEnabledEl = ctrlObj.get("isSharingEnabled");
            JsonElement modeEl = ctrlObj.get("mode");
            JsonElement operationNameEl = ctrlObj.get("operationName");
            JsonElement consumerIdEl = ctrlObj.get("consumerId");
            JsonElement typeEl = ctrlObj.get("type");
            JsonElement initNavigationBarTitleEl = ctrlObj.get("initNavigationBarTitle");
            JsonElement locationFieldIdEl = ctrlObj.get("locationFieldId");
            JsonElement tabIdEl = ctrlObj.get("tabId");
            JsonElement tabTypeEl = ctrlObj.get("tabType");
            JsonElement scrollableEl = ctrlObj.get("scrollable");
            JsonElement nameEl = ctrlObj.get("name");
            JsonElement fieldIdEl = ctrlObj.get("fieldId");
            JsonElement placeHolderEl = ctrlObj.get("placeHolder");
            JsonElement autoMoveOtherControlToFillSpaceEl = ctrlObj.get("autoMoveOtherControlToFillSpace");

            // Both formulas are computed before branching because the Gson-built controls near the
            // end of the chain do not receive snappiiButton and must be given these same objects
            // again.
            Formula enablingFormula = parseEnableDisableFormula(ctrlObj);
            Formula viewingFormula = parseShowHideFormula(ctrlObj);

            snappiiButton.setEnablingFormula(enablingFormula);
            snappiiButton.setViewingFormula(viewingFormula);

            // The name is set on the shared button here; several branches set it again on the
            // wrapped control, which keeps it on the final object whatever the constructor copied.
            if (nameEl != null) {
                snappiiButton.setName(nameEl.getAsString());
            }

            JsonElement formViewEl = ctrlObj.get("formView");
            JsonElement showMessagesEl = ctrlObj.get("showMessages");
            JsonElement subjectEl = ctrlObj.get("subject");
            JsonElement phoneNumberEl = ctrlObj.get("phoneNumber");
            JsonElement phoneFieldIdEl = ctrlObj.get("phoneFieldId");
            JsonElement addressFieldIdEl = ctrlObj.get("addressFieldId");
            JsonElement codeImageFieldIdEl = ctrlObj.get("codeImageFieldId");
            JsonElement codeDataFieldIdEl = ctrlObj.get("codeDataFieldId");
            JsonElement imageParameterNameEl = ctrlObj.get("imageParameterName");
            JsonElement cameraEl = ctrlObj.get("camera");
            JsonElement titleEl = ctrlObj.get("title");

            // "title" becomes the button label; it is also the fallback for the navigation title
            // below.
            if (titleEl != null) {
                snappiiButton.setLabel(titleEl.getAsString());
            }

            // "initNavigationBarTitle" takes priority for the title; for {"title":"Menu"} alone,
            // both label and title are "Menu", while adding "initNavigationBarTitle":"Home" makes
            // the title "Home" and the label stays "Menu".
            if (initNavigationBarTitleEl != null) {
                snappiiButton.setTitle(initNavigationBarTitleEl.getAsString());
            } else if (titleEl != null) {
                snappiiButton.setTitle(titleEl.getAsString());
            }

            JsonElement customFontEl = ctrlObj.get("customFont");
            // Each custom font name is also reported to config so that the config holds every font
            // the controls use.
            if (customFontEl != null) {
                String customFontName = customFontEl.getAsString();
                snappiiButton.setCustomFontName(customFontName);
                config.addFont(customFontName);
            }


            // One branch runs per controlType; an unknown type matches none of them, so the plain
            // SnappiiButton built above is returned with only the common settings.
            if ("DataPreloadButton".equals(controlType)) {
                control = new DataPreloadButton(snappiiButton, ctrlObj, config);
            } else if (controlType.equals("EmailButton") || controlType.equals("SendEmailButton")) {
                EmailButton emailButton = new EmailButton(snappiiButton);
                control = emailButton;
                if (emailAddressEl != null) {
                    emailButton.setEmailAddress(emailAddressEl.getAsString());
                }
                if (emailFieldIdEl != null) {
                    // Angle brackets are removed wherever they occur, so "<email>" is stored as
                    // the field id "email".
                    String emailFieldId = emailFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    emailButton.setEmailFieldId(emailFieldId);
                }
                if (textFieldIdEl != null) {
                    String textFieldId = textFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    emailButton.setEmailTextFieldId(textFieldId);
                }
                if (textEl != null) {
                    emailButton.setEmailText(textEl.getAsString());
                }
            } else if (controlType.equals("VideoButton") || controlType.equals("Video")) {
                // Launcher layout: the child takes the button's original id and the button gets a
                // fresh guid. The child is registered in the control map and attached with
                // setControl, so anything looking up the configured id finds the child, while
                // control stays the button that opens it.
                VideoButton videoButton = new VideoButton(snappiiButton.getControlId());
                snappiiButton.setControlId(Utils.guid());
                videoButton.setControlType(ControlType.FULL_SCREEN);
                // The YouTube key is capitalised differently from the other keys and is read only
                // here.
                JsonElement youTubeUrlEl = ctrlObj.get("YouTubeUrl");
                if (youTubeUrlEl != null) {
                    videoButton.setVideoUrl(youTubeUrlEl.getAsString());
                }
                if (urlFieldIdEl != null) {
                    videoButton.setUrlFieldId(FieldId.parseFromJson(urlFieldIdEl));
                }
                config.addControlToControlMap(videoButton);
                snappiiButton.setControl(videoButton);
            } else if (controlType.equals("Image")) {
                // Image reads the common fields from the button it is built with; the URL and
                // field-id keys below then choose a fixed or data-bound image.
                Image image = new Image(snappiiButton);
                if (urlEl != null) {
                    String imageUrl = urlEl.getAsString();
                    // A URL containing both "<" and ">" is treated as a field reference, so
                    // "<photo>" becomes a field id while a normal address is stored as the URL.
                    if (imageUrl.contains("<") && imageUrl.contains(">")) {
                        image.setImageFieldId(FieldId.fromString(imageUrl));
                    } else {
                        image.setImageUrl(imageUrl);
                    }
                }
                // Because this runs after the URL check, an explicit "imageFieldId" wins over a
                // field id derived from "url".
                if (imageFieldIdEl != null) {
                    image.setImageFieldId(FieldId.parseFromJson(imageFieldIdEl));
                }
                if (ctrlObj.has("keepImageRatio")) {
                    // Only the integer 1 turns ratio keeping on; 0 or any other number turns it
                    // off, and a missing key leaves the Image default.
                    image.setKeepOriginalRatio(ctrlObj.get("keepImageRatio").getAsInt() == 1);
                }
                image.setImageScaleType(ImageScaleType.parseFromJson(ctrlObj));
                control = image;
            } else if (controlType.equals("Label")) {
                // Label requires "color" as a JSON object and "fontSize" as a number; if either is
                // missing the read throws, and the error is wrapped by the generic catch.
                Label label = new Label(snappiiButton);
                label.setColor(ColorParser.jsonToColor(ctrlObj.get("color").getAsJsonObject()));
                label.setFontSize(ctrlObj.get("fontSize").getAsDouble());
                if (textEl != null) {
                    String labelText = textEl.getAsString();
                    // First pass: any text containing both brackets is bound to a field, and plain
                    // text is stored as is; the block from the labelText declaration below then
                    // sets the final text and field id.
                    if (labelText.contains("<") && labelText.contains(">")) {
                        label.setTextFieldId(FieldId.parseFromJson(textEl));
                    } else {
                        label.setText(labelText);
                    }
                }
                JsonElement textAlignment = ctrlObj.get("textAlignment");
                if (textAlignment != null) {
                    label.setTextAlignment(textAlignment.getAsString());
                }
                JsonElement vAlignEl = ctrlObj.get("verticalAlign");
                if (vAlignEl != null) {
                    label.setVerticalAlign(vAlignEl.getAsString());
                }
                // Missing "text" becomes "", which later fails the whole-string pattern and so is
                // stored as empty text.
                String labelText = textEl != null ? textEl.getAsString() : "";
                // An explicit "textFieldId" binds the label to that field and also keeps the
                // literal text alongside it.
                if (textFieldIdEl != null) {
                    label.setTextFieldId(FieldId.parseFromJson(textFieldIdEl));
                    label.setText(labelText);
                } else {
                    // matches() needs the whole string to be one bracket pair with no brackets
                    // inside: "<price>" matches, while "Total <price>" and "<a><b>" do not and are
                    // kept as literal text.
                    Pattern pattern = Pattern.compile("<([^<>]*)>");
                    Matcher matcher = pattern.matcher(labelText);
                    boolean isFieldIdText = matcher.matches();
                    if (!isFieldIdText) {
                        label.setText(labelText);
                    } else {
                        JsonElement useDataSourceEl = ctrlObj.get("useDataSource");
                        // Data binding stays on unless "useDataSource" is exactly the string "0";
                        // when the key is missing, binding is on.
                        boolean useDataSource = (useDataSourceEl != null)
                                ? !"0".equals(useDataSourceEl.getAsString())
                                : true;
                        if (useDataSource) {
                            label.setTextFieldId(FieldId.parseFromJson(textEl));
                        } else {
                            label.setText(labelText);
                        }
                    }
                }
                if (dataSourceIdEl != null) {
                    // A data source id that is not numeric throws NumberFormatException; it is
                    // logged and skipped, so the label ends up with no data source id instead of
                    // failing the whole config.
                    try {
                        label.setDataSourceId(dataSourceIdEl.getAsInt());

                    } catch (NumberFormatException e) {
                        Timber.e(e);
                    }
                }

                if (ctrlObj.has("forButton")) {
                    // The linked button id is read only when forButton is 1, so a label that is
                    // not for a button ignores "linkedButtonId".
                    boolean forButton = ctrlObj.get("forButton").getAsInt() == 1;
                    label.setForButton(forButton);
                    if (forButton && ctrlObj.has("linkedButtonId")) {
                        label.setLinkedControlId(ctrlObj.get("linkedButtonId").getAsString());
                    }
                }
                control = label;
            } else if (controlType.equals("AudioPlayer")) {
                // AudioPlayer also receives the raw JSON so that it can read its own extra keys;
                // only the media source is set here.
                AudioPlayer audioPlayer = new AudioPlayer(snappiiButton, ctrlObj);
                control = audioPlayer;
                if (mediaFieldIdEl != null) {
                    // Brackets are removed, so "<track>" becomes the field id "track"; a fixed
                    // "mediaUrl" can be stored alongside it.
                    String mediaFieldId = mediaFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    audioPlayer.setMediaFieldId(mediaFieldId);
                }
                if (mediaUrlEl != null) {
                    audioPlayer.setMediaUrl(mediaUrlEl.getAsString());
                }
            } else if (controlType.equals("VideoPlayer")) {
                // VideoPlayer keeps the media and thumbnail sources in two forms each, a
                // bracket-free field id and a fixed URL, and each one is stored only when present.
                VideoPlayer videoPlayer = new VideoPlayer(snappiiButton);
                control = videoPlayer;
                if (mediaFieldIdEl != null) {
                    String mediaFieldId = mediaFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    videoPlayer.setMediaFieldId(mediaFieldId);
                }
                if (mediaUrlEl != null) {
                    videoPlayer.setMediaUrl(mediaUrlEl.getAsString());
                }
                if (thumbnailFieldIdEl != null) {
                    String thumbnailFieldId = thumbnailFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    videoPlayer.setThumbnailFieldId(thumbnailFieldId);
                }
                if (thumbnailUrlEl != null) {
                    videoPlayer.setThumbnailUrl(thumbnailUrlEl.getAsString());
                }
            } else if (controlType.equals("LoginButton")) {
                // mode, operationName and consumerId are optional; consumerId must be numeric when
                // given or getAsInt throws.
                LoginButton loginButton = new LoginButton(snappiiButton);
                control = loginButton;
                if (modeEl != null) {
                    loginButton.setMode(modeEl.getAsString());
                }
                if (operationNameEl != null) {
                    loginButton.setOperationName(operationNameEl.getAsString());
                }
                if (consumerIdEl != null) {
                    loginButton.setConsumerId(consumerIdEl.getAsInt());
                }
            } else if (controlType.equals("SignupButton")) {
                control = new SignupButton(snappiiButton);
            } else if (controlType.equals("BrowserButton")) {

                BrowserButton webViewControl;
                // With type "view" the browser is embedded in place as a FRAME and becomes the
                // result. Any other type, or none, uses the launcher layout, with a full-screen
                // child under the original id opened by the button.
                if (typeEl != null && "view".equals(typeEl.getAsString())) {
                    webViewControl = new BrowserButton(snappiiButton);
                    webViewControl.setControlType(ControlType.FRAME);
                    control = webViewControl;
                } else {
                    webViewControl = new BrowserButton(snappiiButton.getControlId());
                    snappiiButton.setControlId(Utils.guid());
                    webViewControl.setControlType(ControlType.FULL_SCREEN);
                    config.addControlToControlMap(webViewControl);
                    snappiiButton.setControl(webViewControl);
                }

                // The settings from here on apply to webViewControl whichever layout was chosen
                // above.
                if (ctrlObj.has("enableFileDownload")) {
                    int value = ctrlObj.get("enableFileDownload").getAsInt();
                    // Both flags are stored as integers, and only the value 1 enables them.
                    webViewControl.setFileDownload(value == 1);
                }
                if (ctrlObj.has("hasCookieConfirmation")) {
                    int value = ctrlObj.get("hasCookieConfirmation").getAsInt();
                    webViewControl.setCookieConfirmation(value == 1);
                }

                if (urlEl != null) {
                    webViewControl.setUrl(urlEl.getAsString());
                }

                // A browser can take a URL, inline HTML, a zip bundle with an index path, or field
                // ids for the URL and HTML; each is stored only when present, and none is
                // required.
                JsonElement htmlEl = ctrlObj.get("html");
                if (htmlEl != null) {
                    webViewControl.setHtml(htmlEl.getAsString());
                }

                if (urlFieldIdEl != null) {
                    String urlFieldId = urlFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    webViewControl.setUrlFieldId(urlFieldId);
                }
                JsonElement htmlFieldIdEl = ctrlObj.get("htmlFieldId");
                if (htmlFieldIdEl != null) {
                    String htmlFieldId = htmlFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    webViewControl.setHtmlFieldId(htmlFieldId);
                }
                JsonElement codeSourceEl = ctrlObj.get("codeSource");
                if (codeSourceEl != null) {
                    webViewControl.setCodeSource(codeSourceEl.getAsString());
                }
                JsonElement zipFileUrlEl = ctrlObj.get("zipFileUrl");
                if (zipFileUrlEl != null) {
                    webViewControl.setZipFileUrl(zipFileUrlEl.getAsString());
                }
                JsonElement indexPathEl = ctrlObj.get("indexPath");
                if (indexPathEl != null) {
                    webViewControl.setIndexPath(indexPathEl.getAsString());
                }
                JsonElement newWebTabEl = ctrlObj.get("newWebTab");
                if (newWebTabEl != null) {
                    // Unlike the 0/1 integer flags above, newWebTab is read as a JSON boolean.
                    webViewControl.setNewWebTab(newWebTabEl.getAsBoolean());
                }

                if (typeEl != null) {
                    webViewControl.setType(typeEl.getAsString());
                }

                // Every BrowserButton, embedded or launched, marks the config as containing a web
                // view.
                config.setWebViewExist(true);
            } else if (controlType.equals("CallButton")) {
                CallButton callButton = new CallButton(snappiiButton);
                control = callButton;
                if (phoneNumberEl != null) {
                    callButton.setPhoneNumber(phoneNumberEl.getAsString());
                }
                if (phoneFieldIdEl != null) {
                    // Brackets are removed, so "<phone>" becomes the field id "phone"; a fixed
                    // "phoneNumber" can be stored alongside it.
                    String phoneFieldId = phoneFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    callButton.setPhoneFieldId(phoneFieldId);
                }
            } else if (controlType.equals("SendTextButton")) {
                SendSMSButton sendSmsButton = new SendSMSButton(snappiiButton);
                control = sendSmsButton;
                if (phoneNumberEl != null) {
                    sendSmsButton.setPhoneNumber(phoneNumberEl.getAsString());
                }
                if (phoneFieldIdEl != null) {
                    // Unlike CallButton, the SMS field ids are stored exactly as given, with any
                    // angle brackets kept.
                    sendSmsButton.setPhoneFieldId(phoneFieldIdEl.getAsString());
                }
                if (textEl != null) {
                    sendSmsButton.setMessageText(textEl.getAsString());
                }
                if (textFieldIdEl != null) {
                    sendSmsButton.setMessageTextFieldId(textFieldIdEl.getAsString());
                }
            } else if (controlType.equals("AddToContactsButton")) {
                AddToContactsButton addToContactsButton = new AddToContactsButton(snappiiButton);
                control = addToContactsButton;
                // Every contact field id is optional and has its angle brackets removed before
                // storage; the address, phone and email keys are shared with other branches, while
                // the name, company and home-page keys are read only here.
                JsonElement nameFieldIdEl = ctrlObj.get("nameFieldId");
                if (nameFieldIdEl != null) {
                    String nameFieldId = nameFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    addToContactsButton.setNameFieldId(nameFieldId);
                }
                if (addressFieldIdEl != null) {
                    String addressFieldId = addressFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    addToContactsButton.setAddressFieldId(addressFieldId);
                }
                if (phoneFieldIdEl != null) {
                    String phoneFieldId = phoneFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    addToContactsButton.setPhoneFieldId(phoneFieldId);
                }
                if (emailFieldIdEl != null) {
                    String emailFieldId = emailFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    addToContactsButton.setEmailFieldId(emailFieldId);
                }
                JsonElement companyFieldIdEl = ctrlObj.get("companyFieldId");
                if (companyFieldIdEl != null) {
                    String companyFieldId = companyFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    addToContactsButton.setCompanyFieldId(companyFieldId);
                }
                JsonElement homePageFieldIdEl = ctrlObj.get("homePageFieldId");
                if (homePageFieldIdEl != null) {
                    String homePageFieldId = homePageFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    addToContactsButton.setHomePageFieldId(homePageFieldId);
                }
            } else if (controlType.equals("PostFacebookButton")) {
                PostFacebookButton postFacebookButton = new PostFacebookButton(snappiiButton);
                control = postFacebookButton;

                // The post text can come from a field, with brackets removed, and from fixed text,
                // and each is stored only when present.
                if (textFieldIdEl != null) {
                    String textFieldId = textFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    postFacebookButton.setTextFieldId(textFieldId);
                }
                if (textEl != null) {
                    postFacebookButton.setPostText(textEl.getAsString());
                }
            } else if (controlType.equals("PostTwitterButton")) {
                // Besides the shared text and field id handling, this branch also passes the image
                // URL element's string to the button.
                PostTwitterButton postTwitterButton = new PostTwitterButton(snappiiButton);
                control = postTwitterButton;
                postTwitterButton.setImageUrl(imageUrlEl.getAsString());
                if (textFieldIdEl != null) {
                    String textFieldId = textFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    postTwitterButton.setTextFieldId(textFieldId);
                }
                if (textEl != null) {
                    postTwitterButton.setPostText(textEl.getAsString());
                }
            } else if (controlType.equals("MapButton")) {
                // Map buttons are built entirely by NearbyParser, which receives the button's
                // current id, the navigation title and the location field id, or null for either
                // when absent. The result is registered and attached to the button, and control
                // stays the button.
                MapNearbyControl mapNearbyControl = NearbyParser.parse(
                        ctrlObj,
                        snappiiButton,
                        snappiiButton.getControlId(),
                        (initNavigationBarTitleEl != null ? initNavigationBarTitleEl.getAsString() : null),
                        (locationFieldIdEl != null ? locationFieldIdEl.getAsString() : null),
                        config);
                config.addControlToControlMap(mapNearbyControl);
                snappiiButton.setControl(mapNearbyControl);

            } else if (controlType.equals("RSSReaderButton")) {

                // RSS readers use the launcher layout and require "initNavigationBarTitle", which
                // sets the child's title and the button's title.
                RSSReaderButton rssReaderButton = new RSSReaderButton(snappiiButton.getControlId());
                snappiiButton.setControlId(Utils.guid());
                rssReaderButton.setControlType(ControlType.FULL_SCREEN);
                rssReaderButton.setTitle(initNavigationBarTitleEl.getAsString());
                snappiiButton.setTitle(initNavigationBarTitleEl.getAsString());
                if (tabIdEl != null) {
                    rssReaderButton.setTabId(tabIdEl.getAsString());
                }
                if (tabTypeEl != null) {
                    rssReaderButton.setTabType(tabTypeEl.getAsString());
                }
                if (urlFieldIdEl != null) {
                    rssReaderButton.setUrlFieldId(FieldId.parseFromJson(urlFieldIdEl));
                }
                if (urlEl != null) {
                    rssReaderButton.setUrl(urlEl.getAsString());
                }

                // A fixed-id full-screen item control is added to the dynamic controls for every
                // RSS button parsed, under the same key "rss-item-control".
                RSSItemControl rssItemControl = new RSSItemControl("rss-item-control");
                rssItemControl.setControlType(ControlType.FULL_SCREEN);
                config.addDynamicControl("rss-item-control", rssItemControl);

                config.addControlToControlMap(rssReaderButton);
                snappiiButton.setControl(rssReaderButton);

            } else if (controlType.equals("TextInput")) {
                // "scrollable" is required, and only the string "1" makes the input scrollable.
                TextInput textInput = new TextInput(snappiiButton, ctrlObj);
                control = textInput;
                textInput.setScrollable("1".equals(scrollableEl.getAsString()));
                if (nameEl != null) {
                    control.setName(nameEl.getAsString());
                }
                if (fieldIdEl != null) {
                    textInput.setFieldId(FieldId.parseFromJson(fieldIdEl));
                }
                if (placeHolderEl != null) {
                    textInput.setPlaceHolder(placeHolderEl.getAsString());
                }
            } else if (controlType.equals("CountInput")) {
                CountInput countInput = new CountInput(snappiiButton, ctrlObj);
                control = countInput;
                if (fieldIdEl != null) {
                    countInput.setFieldId(FieldId.parseFromJson(fieldIdEl));
                }
            } else if (controlType.equals("AdvancedCardInput")) {
                // Steps must run in this order: the card input reads its keys, its pages are
                // parsed, a list is built from the filled input, and a wrapper is built around
                // that list. The wrapper's id, not the list's, is what the input keeps as its list
                // control.
                CardInput cardInput = new CardInput(snappiiButton);
                control = cardInput;
                cardInput.parseFromJson(ctrlObj, config, gson);
                PagesParser.parse(cardInput, ctrlObj, gson, config);
                AdvancedCardList cardList = new AdvancedCardList(cardInput, config);
                config.addDynamicControl(cardList.getControlId(), cardList);

                AdvancedCardListWrapper cardListWrapper = new AdvancedCardListWrapper(cardInput, cardList);
                config.addDynamicControl(cardListWrapper.getControlId(), cardListWrapper);

                cardInput.setListControlId(cardListWrapper.getControlId());
            } else if (controlType.equals("AddressInput")) {
                // Address inputs follow the card-input pattern, but only the wrapper is added as a
                // dynamic control, and its id becomes the input's list control id.
                AddressInput addressInput = new AddressInput(snappiiButton);
                control = addressInput;
                addressInput.parseFromJson(ctrlObj, config, gson);
                AdvancedAddressList addressList = new AdvancedAddressList(addressInput);
                addressList.fromJson(ctrlObj, config, gson);
                AdvancedAddressListWrapper addressListWrapper = new AdvancedAddressListWrapper(addressList);
                config.addDynamicControl(addressListWrapper.getControlId(), addressListWrapper);

                addressInput.setListControlId(addressListWrapper.getControlId());
            } else if (controlType.equals("AudioInput")) {
                AudioInput audioInput = new AudioInput(snappiiButton);
                control = audioInput;
                // "maxDuration" and "quality" are required for audio recording; the quality string
                // is mapped through RecordQuality.fromString.
                audioInput.setMaxDuration(ctrlObj.get("maxDuration").getAsInt());
                audioInput.setRecordQuality(RecordQuality.fromString(ctrlObj.get("quality").getAsString()));

                if (mediaFieldIdEl != null) {
                    audioInput.setFieldId(FieldId.parseFromJson(mediaFieldIdEl));
                }
            } else if (controlType.equals("VideoInput")) {
                VideoInput videoInput = new VideoInput(snappiiButton);
                control = videoInput;
                // Video recording uses the same required pair, plus an optional bracket-free
                // thumbnail field id and the scale type.
                videoInput.setMaxDuration(ctrlObj.get("maxDuration").getAsInt());
                videoInput.setRecordQuality(RecordQuality.fromString(ctrlObj.get("quality").getAsString()));

                if (mediaFieldIdEl != null) {
                    videoInput.setFieldId(FieldId.parseFromJson(mediaFieldIdEl));
                }
                if (thumbnailFieldIdEl != null) {
                    String thumbnailFieldId = thumbnailFieldIdEl.getAsString().replace("<", "").replace(">", "");
                    videoInput.setThumbnailFieldId(thumbnailFieldId);
                }
                videoInput.setImageScaleType(ImageScaleType.parseFromJson(ctrlObj));
            } else if (controlType.equals("DSCalculatedField")) {
                // Data-source calculated fields read all their keys in the constructor.
                control = new DSCalculatedField(snappiiButton, ctrlObj, config);
            } else if (controlType.equals("NumberCalculatedField")
                    || controlType.equals("DatetimeCalculatedField")
                    || controlType.equals("TextCalculatedField")) {
                // Number, date-time and text calculated fields share one class, which reads its
                // keys from ctrlObj in the constructor.
                control = new CalculatedField(snappiiButton, ctrlObj, config);
            } else if (controlType.equals("DatetimeInput")) {
                // DatetimeInput reads its own keys in the constructor; name, field id and
                // placeholder are then set when present, as for TextInput.
                DatetimeInput datetimeInput = new DatetimeInput(snappiiButton, ctrlObj);
                control = datetimeInput;
                if (nameEl != null) {
                    control.setName(nameEl.getAsString());
                }
                if (fieldIdEl != null) {
                    datetimeInput.setFieldId(FieldId.parseFromJson(fieldIdEl));
                }
                if (placeHolderEl != null) {
                    datetimeInput.setPlaceHolder(placeHolderEl.getAsString());
                }
            } else if (controlType.equals("DocumentUploadInput")) {
                // Document uploads take optional URL and image field ids, cloud storage, an import
                // flag, help settings, a web parameter name and the scale type.
                DocumentUploadInput documentUploadInput = new DocumentUploadInput(snappiiButton);
                control = documentUploadInput;
                if (urlFieldIdEl != null) {
                    documentUploadInput.setUrlFieldId(FieldId.parseFromJson(urlFieldIdEl));
                }
                if (imageFieldIdEl != null) {
                    documentUploadInput.setImageFieldId(FieldId.parseFromJson(imageFieldIdEl));
                }
                if (ctrlObj.has("cloudStorage")) {
                    documentUploadInput.setCloudStorage(ctrlObj.get("cloudStorage").getAsString());
                }

                if (ctrlObj.has("useForImport")) {
                    documentUploadInput.setUseForImport(ctrlObj.get("useForImport").getAsBoolean());
                }

                // Only the exact string "PDF" selects PDF, while "any" matches in any case; "pdf",
                // an unknown value or a missing key all give INVALID.
                String documentType = ctrlObj.get("documentType") != null ? ctrlObj.get("documentType").getAsString() : "";

                if (documentType.equals("PDF")) {
                    documentUploadInput.setDocumentType(DocumentUploadInput.DocumentType.PDF);
                } else if (documentType.equalsIgnoreCase("any")) {
                    documentUploadInput.setDocumentType(DocumentUploadInput.DocumentType.ANY);
                } else {
                    documentUploadInput.setDocumentType(DocumentUploadInput.DocumentType.INVALID);
                }

                // Action buttons for added elements appear only when the key is present and equals
                // 1.
                documentUploadInput.setShowActionForAddedElements(ctrlObj.has("showActionForAddedElements") && ctrlObj.get("showActionForAddedElements").getAsInt() == 1);

                // When "helpMode" is given, "helpMessageUrl" is required as well, or the read
                // throws and the control fails to parse.
                if (ctrlObj.has("helpMode")) {
                    documentUploadInput.setHelpMessageMode(HelpMessageMode.fromInt(ctrlObj.get("helpMode").getAsInt()));
                    documentUploadInput.setHelpMessageUrl(ctrlObj.get("helpMessageUrl").getAsString());
                }
                JsonElement docUrlWebParamNameEl = ctrlObj.get("docUrlWebParamName");
                if (docUrlWebParamNameEl != null) {
                    documentUploadInput.setParameterName(docUrlWebParamNameEl.getAsString());
                }

                documentUploadInput.setImageScaleType(ImageScaleType.parseFromJson(ctrlObj));

            } else if (controlType.equals("EmailPhotoButton")) {
                // Email photo buttons require both "emailAddress" and "subject"; there is no null
                // check for either.
                EmailPhotoButton emailPhotoButton = new EmailPhotoButton(snappiiButton);
                control = emailPhotoButton;
                emailPhotoButton.setEmailAddress(emailAddressEl.getAsString());
                emailPhotoButton.setSubject(subjectEl.getAsString());
            } else if (controlType.equals("PhotoInput")) {
                PhotoInput photoInput = new PhotoInput(snappiiButton);
                control = photoInput;
                if (imageFieldIdEl != null) {
                    photoInput.setFieldId(FieldId.parseFromJson(imageFieldIdEl));
                }
                if (nameEl != null) {
                    control.setName(nameEl.getAsString());
                }
                // Only the two known source bits are kept; see parseAllowedImageSources.
                if (ctrlObj.has("allowedImageSource")) {
                    photoInput.setAllowedActions(parseAllowedImageSources(ctrlObj));
                }

                // The default value is stored as the raw string.
                if (ctrlObj.has("default")) {
                    photoInput.setDefaultValue(ctrlObj.get("default").getAsString());
                }

                if (ctrlObj.has("resolution")) {
                    // The resolution must be an integer when present and is left at the input's
                    // default otherwise.
                    photoInput.setResolution(ctrlObj.get("resolution").getAsInt());
                }

                // "allowMemos" is required, and only 1 enables memos.
                photoInput.setAllowMemos(1 == ctrlObj.get("allowMemos").getAsInt());

                photoInput.setImageScaleType(ImageScaleType.parseFromJson(ctrlObj));

            } else if (controlType.equals("LocationInput")) {
                LocationInput locationInput = new LocationInput(snappiiButton);
                control = locationInput;

                // The address, latitude and longitude parameter names and "includeMapImage" are
                // required; "includeMapImage" counts as true only for the string "1".
                locationInput.setAddressParameterName(ctrlObj.get("addressParameterName").getAsString());
                boolean includeMapImage = "1".equals(ctrlObj.get("includeMapImage").getAsString());
                locationInput.setIncludeMapImage(includeMapImage);
                locationInput.setLatitudeParameterName(ctrlObj.get("latitudeParameterName").getAsString());
                locationInput.setLongitudeParameterName(ctrlObj.get("longitudeParameterName").getAsString());

                JsonElement mapImageParameterNameEl = ctrlObj.get("mapImageParameterName");
                if (nameEl != null) {
                    control.setName(nameEl.getAsString());
                }
                if (mapImageParameterNameEl != null) {
                    locationInput.setMapImageParameterName(mapImageParameterNameEl.getAsString());
                }
                if (locationFieldIdEl != null) {
                    locationInput.setLocationFieldId(FieldId.parseFromJson(locationFieldIdEl));
                }
                if (addressFieldIdEl != null) {
                    locationInput.setAddressFieldId(FieldId.parseFromJson(addressFieldIdEl));
                }
                JsonElement mapImageFieldIdEl = ctrlObj.get("mapImageFieldId");
                if (mapImageFieldIdEl != null) {
                    locationInput.setMapImageFieldId(FieldId.parseFromJson(mapImageFieldIdEl));
                }
                // Two overloads are called: first a flag telling whether the default is the
                // placeholder "<user.location>", then the raw default string itself.
                if (ctrlObj.get("default") != null) {
                    locationInput.setDefaultValue("<user.location>".equals(ctrlObj.get("default").getAsString()));
                    locationInput.setDefaultValue(ctrlObj.get("default").getAsString());
                }

                locationInput.setImageScaleType(ImageScaleType.parseFromJson(ctrlObj));

            } else if (controlType.equals("BarCodeInput") || controlType.equals("QRCodeInput")) {
                CodeInput codeInput = new CodeInput(snappiiButton);
                control = codeInput;

                // Bar-code and QR inputs share CodeInput; only QR inputs are flagged and may get
                // an autofill formula from "startFormula".
                if (controlType.equals("QRCodeInput")) {
                    codeInput.setQRCode(true);
                    if (ctrlObj.get("startFormula") != null) {
                        codeInput.setAutofillFormula(ctrlObj.get("startFormula").getAsString());
                    }
                }
                // "imageParameterName" is required for both code kinds and has no null check.
                codeInput.setParameterImageName(imageParameterNameEl.getAsString());

                if (codeDataFieldIdEl != null) {
                    codeInput.setCodeDataFieldId(FieldId.parseFromJson(codeDataFieldIdEl));
                }
                if (codeImageFieldIdEl != null) {
                    codeInput.setCodeImageFieldId(FieldId.parseFromJson(codeImageFieldIdEl));
                }
                if (nameEl != null) {
                    control.setName(nameEl.getAsString());
                }
                // Only the value "front" selects the front camera; other values, or a missing key,
                // leave the default camera.
                if (cameraEl != null) {
                    codeInput.setUseFrontCamera("front".equals(cameraEl.getAsString()));
                }

                codeInput.setImageScaleType(ImageScaleType.parseFromJson(ctrlObj));

            } else if (controlType.equals("CustomButton")) {
                CustomButton customButton = new CustomButton(snappiiButton);
                control = customButton;
                // Custom buttons require "initNavigationBarTitle" and get their pages from
                // PagesParser, which also receives gson and config.
                control.setTitle(initNavigationBarTitleEl.getAsString());
                PagesParser.parse(control, ctrlObj, gson, config);
                if (ctrlObj.has("availableForSubscribersOnly")) {
                    // Subscriber-only access is stored as an integer, and only 1 enables it.
                    int value = ctrlObj.get("availableForSubscribersOnly").getAsInt();
                    customButton.setAvailableForSubscribersOnly(value == 1);
                }
            } else if (controlType.equals("MultipleChoiceList")) {
                // MultipleChoiceList reads its keys through the constructor with config; name,
                // field id and placeholder are then applied when present.
                MultipleChoiceList multipleChoiceList = new MultipleChoiceList(snappiiButton, ctrlObj, config);
                control = multipleChoiceList;
                if (nameEl != null) {
                    control.setName(nameEl.getAsString());
                }
                if (fieldIdEl != null) {
                    multipleChoiceList.setFieldId(FieldId.parseFromJson(fieldIdEl));
                }
                if (placeHolderEl != null) {
                    multipleChoiceList.setPlaceHolder(placeHolderEl.getAsString());
                }
            } else if (controlType.equals("NearbyNoCategoriesButton")) {
                // Launcher layout; "dataSource" and "initNavigationBarTitle" are required, and the
                // title goes to both the child and the button.
                NearbyNoCategoriesButton nearbyNoCategoriesButton = new NearbyNoCategoriesButton(snappiiButton.getControlId());
                snappiiButton.setControlId(Utils.guid());
                nearbyNoCategoriesButton.setControlType(ControlType.FULL_SCREEN);
                nearbyNoCategoriesButton.setDataSource(ctrlObj.get("dataSource").getAsString());
                JsonElement searchTextEl = ctrlObj.get("searchText");
                if (searchTextEl != null) {
                    nearbyNoCategoriesButton.setSearchText(searchTextEl.getAsString());
                }
                nearbyNoCategoriesButton.setTitle(initNavigationBarTitleEl.getAsString());
                snappiiButton.setTitle(initNavigationBarTitleEl.getAsString());
                if (imageUrlEl != null) {
                    nearbyNoCategoriesButton.setImageUrl(imageUrlEl.getAsString());
                } else {
                    // Without "imageUrl" the child falls back to a fixed default image address.
                    nearbyNoCategoriesButton.setImageUrl("http://storage.example/temp/app.png");
                }
                if (titleEl != null) {
                    nearbyNoCategoriesButton.setLabel(titleEl.getAsString());
                }

                // The detail control is looked up by id at parse time, so what gets linked depends
                // on what the config holds when this button is parsed.
                nearbyNoCategoriesButton.setControl(config.getControlById("nearby-item"));

                config.addControlToControlMap(nearbyNoCategoriesButton);
                JsonElement forceResultMatchEl = ctrlObj.get("forceResultMatch");
                if (forceResultMatchEl != null) {
                    // Despite the different setter name, this stores the same "forceResultMatch"
                    // value that SearchButton keeps as forceResultMatch.
                    nearbyNoCategoriesButton.setExcludeFromSearch(forceResultMatchEl.getAsString());
                }
                snappiiButton.setControl(nearbyNoCategoriesButton);
            } else if (controlType.equals("NearbyButton")) {
                // Same launcher layout as the no-categories variant, plus optional tab type and
                // id, linked to the list control looked up under its own fixed id.
                NearbyButton nearbyButton = new NearbyButton(snappiiButton.getControlId());
                snappiiButton.setControlId(Utils.guid());
                nearbyButton.setControlType(ControlType.FULL_SCREEN);
                nearbyButton.setDataSource(ctrlObj.get("dataSource").getAsString());
                nearbyButton.setTitle(initNavigationBarTitleEl.getAsString());
                snappiiButton.setTitle(initNavigationBarTitleEl.getAsString());

                if (tabTypeEl != null) {
                    nearbyButton.setTabType(tabTypeEl.getAsString());
                }
                if (tabIdEl != null) {
                    nearbyButton.setTabId(tabIdEl.getAsString());
                }

                if (imageUrlEl != null) {
                    nearbyButton.setImageUrl(imageUrlEl.getAsString());
                } else {
                    nearbyButton.setImageUrl("http://storage.example/temp/app.png");
                }
                if (titleEl != null) {
                    nearbyButton.setLabel(titleEl.getAsString());
                }

                nearbyButton.setControl(config.getControlById("nearby-bisiness-list"));

                config.addControlToControlMap(nearbyButton);

                snappiiButton.setControl(nearbyButton);
            } else if (controlType.equals("SearchButton")) {
                // Search uses the launcher layout; "searchType" is required, and the other text
                // settings are stored only when present.
                SearchButton searchButton = new SearchButton(snappiiButton.getControlId());
                snappiiButton.setControlId(Utils.guid());
                searchButton.setControlType(ControlType.FULL_SCREEN);
                JsonElement findDestinationTextEl = ctrlObj.get("findDestinationText");
                if (findDestinationTextEl != null) {
                    searchButton.setFindDestinationText(findDestinationTextEl.getAsString());
                }
                JsonElement forceResultMatchEl = ctrlObj.get("forceResultMatch");
                if (forceResultMatchEl != null) {
                    searchButton.setForceResultMatch(forceResultMatchEl.getAsString());
                }
                JsonElement searchRestrictionTextEl = ctrlObj.get("searchRestrictionText");
                if (searchRestrictionTextEl != null) {
                    searchButton.setSearchRestrictionText(searchRestrictionTextEl.getAsString());
                }

                searchButton.setSearchType(ctrlObj.get("searchType").getAsString());
                JsonElement showOnlineSwitchEl = ctrlObj.get("showOnlineSwitch");
                if (showOnlineSwitchEl != null) {
                    searchButton.setShowOnlineSwitch(showOnlineSwitchEl.getAsString());
                }
                JsonElement showSearchBarEl = ctrlObj.get("showSearchBar");
                if (showSearchBarEl != null) {
                    searchButton.setShowSearchBar(showSearchBarEl.getAsString());
                }
                JsonElement websiteUrlEl = ctrlObj.get("websiteUrl");
                if (websiteUrlEl != null) {
                    searchButton.setWebsiteUrl(websiteUrlEl.getAsString());
                }

                // The search type "business" links the child to the nearby item control; every
                // other type links it to the web item control.
                if ("business".equals(searchButton.getSearchType())) {
                    searchButton.setControl(config.getControlById("nearby-item"));
                } else {
                    searchButton.setControl(config.getControlById("web-item"));
                }

                config.addControlToControlMap(searchButton);
                snappiiButton.setControl(searchButton);
            } else if (controlType.equals("AdvancedListButton") ||
                    controlType.equals("AdvancedGalleryButton") ||
                    controlType.equals("AdvancedMapButton") ||
                    controlType.equals("FormReportListButton") ||
                    controlType.equals("TableSelectionInput") ||
                    controlType.equals("ShoppingCartControl") ||
                    controlType.equals("CalendarButton")) {
                // List, gallery, map, report, table-selection, cart and calendar buttons are all
                // built by AdvancedControlParser, whose result becomes the returned control.
                control = AdvancedControlParser.parse(
                        controlType,
                        ctrlObj,
                        snappiiButton,
                        gson,
                        config);
            } else if (controlType.equals("QRScannerButton")) {
                // QR scanner uses the launcher layout; the three flags are required strings, and
                // each is true only when it equals "1".
                QRScannerButton qrScannerButton = new QRScannerButton(snappiiButton.getControlId());
                snappiiButton.setControlId(Utils.guid());
                qrScannerButton.setControlType(ControlType.FULL_SCREEN);

                qrScannerButton.setLoadQRCodeList("1".equals(ctrlObj.get("loadQRCodeList").getAsString()));
                qrScannerButton.setShowScanButton("1".equals(ctrlObj.get("showScanButton").getAsString()));
                qrScannerButton.setNotShowActions("1".equals(ctrlObj.get("notShowActions").getAsString()));
                qrScannerButton.setControl(config.getControlById("scanner-detail"));
                if (cameraEl != null) {
                    qrScannerButton.setUseFrontCamera("front".equals(cameraEl.getAsString()));
                }

                config.addControlToControlMap(qrScannerButton);
                snappiiButton.setControl(qrScannerButton);

            } else if (controlType.equals("QRCodeButton")) {
                // "qrCodeContent" and "qrCodeImageUrl" are required; the scanner detail control is
                // attached as the button's child.
                QRCodeButton qrCodeButton = new QRCodeButton(snappiiButton);
                control = qrCodeButton;

                qrCodeButton.setQrCodeContent(ctrlObj.get("qrCodeContent").getAsString());
                qrCodeButton.setQrCodeImageUrl(ctrlObj.get("qrCodeImageUrl").getAsString());
                control.setControl(config.getControlById("scanner-detail"));
            } else if (controlType.equals("DrawingButton")) {
                // Drawing buttons need no extra keys; they only set up the full-screen launcher
                // child.
                DrawingButton drawingButton = new DrawingButton(snappiiButton.getControlId());
                snappiiButton.setControlId(Utils.guid());
                drawingButton.setControlType(ControlType.FULL_SCREEN);

                config.addControlToControlMap(drawingButton);
                snappiiButton.setControl(drawingButton);
            } else if (controlType.equals("DrawingInput")) {
                DrawingInput drawingInput = new DrawingInput(snappiiButton);
                control = drawingInput;
                // "name" is required here; without it the getAsString call fails and the whole
                // control fails.
                control.setName(nameEl.getAsString());
                if (imageFieldIdEl != null) {
                    drawingInput.setFieldId(FieldId.parseFromJson(imageFieldIdEl));
                }

                if (ctrlObj.has("default")) {
                    drawingInput.setDefaultValue(ctrlObj.get("default").getAsString());
                }

                drawingInput.setImageScaleType(ImageScaleType.parseFromJson(ctrlObj));

            } else if (controlType.equals("CalculatorButton")) {
                // Calculators reuse the universal form control with the calculator flag set, and
                // "formView" is required.
                UniversalFormControl calculatorControl = new UniversalFormControl(snappiiButton);
                control = calculatorControl;
                calculatorControl.setCalculator(true);

                JsonObject formView = formViewEl.getAsJsonObject();
                if (formView.has("initNavigationBarTitle")) {
                    control.setTitle(formView.get("initNavigationBarTitle").getAsString());
                }
                // The nested controls of the form view are parsed through PagesParser and wrapped
                // in one page, which becomes the calculator's only page.
                List<Control> calculatorFormControls = PagesParser.parseControls(formView, gson, config);
                List<SnappiiPage> pages = new ArrayList<>();
                SnappiiPage calculatorPage = new SnappiiPage();
                calculatorPage.setControls(calculatorFormControls);
                pages.add(calculatorPage);
                control.setPages(pages);
            } else if (controlType.equals("TableInput")) {
                TableInput tableInput = new TableInput(snappiiButton);
                control = tableInput;
                // TableInput reads its own keys and is then forced to FRAME; "name" is required.
                tableInput.parseFromJson(ctrlObj, config, gson);
                control.setControlType(ControlType.FRAME);
                control.setName(nameEl.getAsString());
            } else if (controlType.equals("ClearButton")) {
                // The type "ClearButton" produces a ResetButton, while the type "Clear" produces a
                // ClearButton.
                control = new ResetButton(snappiiButton);
            } else if (controlType.equals("Clear")) {
                control = new ClearButton(snappiiButton);
            } else if (controlType.equals("TrackingButton")) {
                TrackingButton trackingButton = new TrackingButton(snappiiButton);
                control = trackingButton;
                // The tracking button reads its own keys first; a numeric "dataSourceId" is then
                // set when present, and a non-numeric one throws.
                trackingButton.fromJson(ctrlObj, config);
                if (dataSourceIdEl != null) {
                    trackingButton.setDatasourceId(dataSourceIdEl.getAsInt());
                }
            } else if (controlType.equals("StopTrackingButton")) {
                // Stop-tracking buttons are parsed like tracking buttons, with the same optional
                // numeric data source id.
                StopTrackingButton stopTrackingButton = new StopTrackingButton(snappiiButton);
                control = stopTrackingButton;
                stopTrackingButton.fromJson(ctrlObj, config);
                if (dataSourceIdEl != null) {
                    stopTrackingButton.setDatasourceId(dataSourceIdEl.getAsInt());
                }
            } else if (controlType.equals("ForgotPasswordButton")) {
                control = new ForgotPasswordButton(snappiiButton);
            } else if (controlType.equals("BooleanInput")) {
                // BooleanInput reads its keys in the constructor; field id and name are applied
                // when present.
                BooleanInput booleanInput = new BooleanInput(snappiiButton, ctrlObj);
                control = booleanInput;
                if (fieldIdEl != null) {
                    booleanInput.setFieldId(FieldId.parseFromJson(fieldIdEl));
                }
                if (nameEl != null) {
                    control.setName(nameEl.getAsString());
                }
            } else if (controlType.equals("LogoutButton")) {
                LogoutButton logoutButton = new LogoutButton(snappiiButton);
                control = logoutButton;
                // Only the value 1 for "needConfirmation" asks for confirmation; mode, operation
                // name and consumer id are optional, as for LoginButton.
                if (modeEl != null) {
                    logoutButton.setMode(modeEl.getAsString());
                }
                if (ctrlObj.has("needConfirmation")) {
                    int value = ctrlObj.get("needConfirmation").getAsInt();
                    logoutButton.setNeedConfirmation(value == 1);
                }
                if (operationNameEl != null) {
                    logoutButton.setOperationName(operationNameEl.getAsString());
                }
                if (consumerIdEl != null) {
                    logoutButton.setConsumerId(consumerIdEl.getAsInt());
                }
            } else if (controlType.equals("RemoveAccountButton")) {
                control = new RemoveAccountButton(snappiiButton);
            } else if (controlType.equals("SubmitButton")) {
                // Without "mode" the submit mode is "General".
                control = new SubmitButton(snappiiButton);
                if (modeEl != null) {
                    ((SubmitButton) control).setSubmitMode(modeEl.getAsString());
                } else {
                    ((SubmitButton) control).setSubmitMode("General");
                }

                JsonElement ignoreValidationEl = ctrlObj.get("ignoreValidation");
                // Both flags are integers, and only 1 enables them; a missing key leaves the
                // button's default.
                if (ignoreValidationEl != null) {
                    ((SubmitButton) control).setIgnoreValidation(ignoreValidationEl.getAsInt() == 1);
                }
                if (showMessagesEl != null) {
                    ((SubmitButton) control).setShowMessages(showMessagesEl.getAsInt() == 1);
                }

                JsonElement commandEl = ctrlObj.get("command");
                if (commandEl != null) {
                    ((SubmitButton) control).setCustomCommand(commandEl.getAsString());
                }
            } else if (controlType.equals("PDFViewer")) {
                // With type "view" the PDF is shown in a full-screen viewer control that becomes
                // the result; otherwise a PDFButton is used. Both take an optional URL, field id
                // and second icon.
                if (typeEl != null && "view".equals(typeEl.getAsString())) {
                    PDFViewerControl pdfViewerControl = new PDFViewerControl(snappiiButton);
                    control = pdfViewerControl;
                    control.setControlType(ControlType.FULL_SCREEN);
                    if (urlEl != null) {
                        pdfViewerControl.setUrl(urlEl.getAsString());
                    }
                    if (fieldIdEl != null) {
                        pdfViewerControl.setFieldId(FieldId.parseFromJson(fieldIdEl));
                    }
                    JsonElement icon2 = ctrlObj.get("icon2");
                    if (icon2 != null) {
                        pdfViewerControl.setIcon2(icon2.getAsString());
                    }
                } else {
                    PDFButton pdfButton = new PDFButton(snappiiButton);
                    control = pdfButton;
                    JsonElement icon2 = ctrlObj.get("icon2");
                    if (icon2 != null) {
                        pdfButton.setImageUrl2(icon2.getAsString());
                    }
                    if (urlEl != null) {
                        pdfButton.setUrl(urlEl.getAsString());
                    }
                    if (fieldIdEl != null) {
                        pdfButton.setFieldId(FieldId.parseFromJson(fieldIdEl));
                    }
                }
            } else if (controlType.equals("UniversalFormButton") || controlType.equals("FormButton")
                    || "SignupFormButton".equals(controlType)
                    || "LoginFormButton".equals(controlType)
                    || "PDFormButton".equals(controlType)
                    || "PaymentFormButton".equals(controlType)) {

                // All six form button types are built by FormParser. A form flagged as default
                // becomes the config's default sign-up or login form, and sign-up is checked
                // first.
                control = FormParser.parse(controlType, ctrlObj, snappiiButton, gson, config);
                if(control instanceof SignUpControl && ((SignUpControl) control).isDefaultForm()){
                    config.setDefaultSignUpFormId(control.getControlId());
                }else if(control instanceof LoginControl && ((LoginControl) control).isDefaultForm()){
                    config.setDefaultLoginFormId(control.getControlId());
                }

                // The cast relies on FormParser returning a UniversalFormControl for
                // "UniversalFormButton". Only the first invisible-mode form with
                // "useAutoSubmission" equal to 1 becomes the auto-update form, because later ones
                // find the id already set.
                if ("UniversalFormButton".equals(controlType) && ((UniversalFormControl) control).isUseInvisibleFormMode()) {
                    boolean shouldUseAutoSubmission = ctrlObj.has("useAutoSubmission") && ctrlObj.get("useAutoSubmission").getAsInt() == 1;
                    if (shouldUseAutoSubmission && config.getAutoUpdateFormId() == null) {
                        config.setAutoUpdateFormId(control.getControlId());
                    }
                }
                if (control instanceof PdfFormControl) {
                    // A PDF form in BUTTON_VIEW is moved behind the button: the button gets a
                    // fresh guid, the form is registered, switched to a full-screen view, stripped
                    // of its formulas and returned through the button. Every other frame type
                    // keeps the form as the result and only switches it to full screen.
                    switch (((UniversalFormControl)control).getFrameType()) {
                        case BUTTON_VIEW:
                            snappiiButton.setControl(control);
                            snappiiButton.setControlId(Utils.guid());
                            config.addControlToControlMap(control);
                            ((UniversalFormControl)control).setFrameType(UniversalForm.FrameType.FULLSCREEN_VIEW);
                            control.setControlType(ControlType.FULL_SCREEN);
                            // The formulas are cleared on the inner form only; the button still
                            // carries them, so hiding or disabling acts on the launcher.
                            control.setEnablingFormula(null);
                            control.setViewingFormula(null);
                            control = snappiiButton;
                            break;
                        default:
                            ((UniversalFormControl)control).setFrameType(UniversalForm.FrameType.FULLSCREEN_VIEW);
                            control.setControlType(ControlType.FULL_SCREEN);
                            break;
                    }
                }
            } else if (controlType.equals("ShareButton")) {
                ShareButton shareButton = new ShareButton(snappiiButton);
                control = shareButton;
                // "emailAddress", "subject", "message" and "shareOptions" are required; a
                // "shareOptions" value that is not an array leaves the option list unchanged.
                shareButton.setEmailAddress(emailAddressEl.getAsString());
                shareButton.setSubject(subjectEl.getAsString());
                shareButton.setMessage(ctrlObj.get("message").getAsString());
                JsonElement shareOptionsEl = ctrlObj.get("shareOptions");
                if (shareOptionsEl.isJsonArray()) {
                    final JsonArray array = shareOptionsEl.getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        String option = array.get(i).getAsString();
                        // Empty option strings are skipped, so ["email","","sms"] adds two
                        // options.
                        if (option.length() > 0) {
                            shareButton.getShareOptions().add(option);
                        }
                    }
                }
                JsonElement isAttachScreenshotEl = ctrlObj.get("isAttachScreenshot");
                // A missing key counts as off, and only the value 1 turns these flags on.
                shareButton.setAttachScreenshot(isAttachScreenshotEl != null && isAttachScreenshotEl.getAsInt() == 1);
                JsonElement sharePredefinedOnlyEl = ctrlObj.get("sharePredefinedOnly");
                shareButton.setSharePredefinedOnly(sharePredefinedOnlyEl != null && sharePredefinedOnlyEl.getAsInt() == 1);
            } else if (controlType.equals("SelectContactButton")) {
                SelectContactButton selectContactButton = new SelectContactButton(snappiiButton);
                control = selectContactButton;
                // The formula fields array is passed whole to the button, which reads it itself.
                if (ctrlObj.get("formulaFields") != null) {
                    selectContactButton.setFieldsFromJsonArray(ctrlObj.get("formulaFields").getAsJsonArray());
                }
            } else if (controlType.equals("SubscriptionButton")) {
                SubscriptionButton subscriptionButton = new SubscriptionButton(snappiiButton);
                control = subscriptionButton;
                JsonElement googlePlayProductIdEl = ctrlObj.get("googlePlayProductId");
                if (googlePlayProductIdEl != null) {
                    // The Google Play product id is stored only when present.
                    subscriptionButton.setProductId(googlePlayProductIdEl.getAsString());
                }
            } else if (controlType.equals("CalculateButton")) {
                CalculateButton calculateButton = new CalculateButton(snappiiButton);
                control = calculateButton;
                if (ctrlObj.has("calculateFields")) {
                    // Each element of "calculateFields" is read as a string id and added to the
                    // button's own list, in order; the array may be empty.
                    JsonArray array = ctrlObj.get("calculateFields").getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        calculateButton.getCalculatedFieldsId().add(array.get(i).getAsString());
                    }
                }
            } else if (controlType.equals("GetDirectionsButton")) {
                GetDirectionsButton getDirectionsButton = new GetDirectionsButton(snappiiButton);
                control = getDirectionsButton;
                if (locationFieldIdEl != null) {
                    getDirectionsButton.setLocationFieldId(FieldId.parseFromJson(locationFieldIdEl));
                }
            } else if (controlType.equals("NavigationButton")) {
                NavigationButton navigationButton = new NavigationButton(snappiiButton);
                control = navigationButton;
                // getAsJsonObject returns null when "navigationPath" is absent, and the button
                // then gets no target id; "controlId" is required inside the path.
                JsonObject navigationPath = ctrlObj.getAsJsonObject("navigationPath");
                if (navigationPath != null) {
                    navigationButton.setReferControlId(navigationPath.get("controlId").getAsString());
                }
                // Every navigation button is also added to the config's navigation-button list.
                config.getNavigationButtons().add(navigationButton);
            } else if (controlType.equals("AddToFavoritesButton")) {
                control = new AddToFavoritesButton(snappiiButton, ctrlObj, config);
            } else if (controlType.equals("SelectButton")) {
                control = new SelectButton(snappiiButton, ctrlObj);
            } else if (controlType.equals("DataUploadButton")) {
                control = new FileUploadInput(snappiiButton, ctrlObj, config);
            } else if ("ChartButton".equals(controlType)) {
                ChartControl chartControl = new ChartControl(snappiiButton, ctrlObj, config);
                control = chartControl;
                // "fullScreenView" keeps the chart as a full-screen result, and "framedView"
                // embeds it as a FRAME bound to the image field. Any other value, including a
                // missing frameType, uses the launcher layout: the chart is registered without
                // formulas, and the button with a fresh guid is returned.
                if ("fullScreenView".equals(frameType)) {
                    control.setControlType(ControlType.FULL_SCREEN);
                } else if ("framedView".equals(frameType)) {
                    control.setControlType(ControlType.FRAME);
                    if (imageFieldIdEl != null) {
                        chartControl.setFieldId(FieldId.parseFromJson(imageFieldIdEl));
                    }
                } else {
                    control.setControlType(ControlType.FULL_SCREEN);
                    control.setEnablingFormula(null);
                    control.setViewingFormula(null);
                    config.addControlToControlMap(control);
                    snappiiButton.setControlId(Utils.guid());
                    snappiiButton.setControl(control);
                    control = snappiiButton;
                }
            } else if ("ReminderButton".equals(controlType)) {
                ReminderButton reminderButton = new ReminderButton(snappiiButton);
                control = reminderButton;
                // Reminders are always full screen; unless frameType is "fullScreenView", they are
                // moved behind the button the same way charts are.
                control.setControlType(ControlType.FULL_SCREEN);

                if (!"fullScreenView".equals(frameType)) {
                    control.setEnablingFormula(null);
                    control.setViewingFormula(null);
                    config.addControlToControlMap(control);
                    snappiiButton.setControlId(Utils.guid());
                    snappiiButton.setControl(control);
                    control = snappiiButton;
                }
            } else if ("RadioInput".equals(controlType)) {
                // RadioInput and RadioGroup read their keys through their constructors with
                // config; only the group takes a field id.
                RadioInput radioInput = new RadioInput(snappiiButton, ctrlObj, config);
                control = radioInput;
                if (nameEl != null) {
                    control.setName(nameEl.getAsString());
                }
            } else if ("RadioGroup".equals(controlType)) {
                RadioGroup radioGroup = new RadioGroup(snappiiButton, ctrlObj, config);
                control = radioGroup;
                if (fieldIdEl != null) {
                    radioGroup.setFieldId(FieldId.parseFromJson(fieldIdEl));
                }
                if (nameEl != null) {
                    control.setName(nameEl.getAsString());
                }
            } else if ("SectionBreak".equals(controlType)) {
                // Section breaks read their own keys from the JSON.
                SectionBreaker sectionBreaker = new SectionBreaker(snappiiButton);
                control = sectionBreaker;
                sectionBreaker.parseFromJson(ctrlObj);
            } else if ("MultilineEntry".equals(controlType)) {
                MultilineEntryInput multilineEntryInput = new MultilineEntryInput(snappiiButton);
                control = multilineEntryInput;
                // Multi-line entries read their own keys, are forced to FRAME, and get the name
                // when it is present.
                multilineEntryInput.parseFromJson(ctrlObj, config, gson);
                control.setControlType(ControlType.FRAME);
                if (nameEl != null) {
                    control.setName(nameEl.getAsString());
                }
            } else if ("AddToCartButton".equals(controlType)) {
                control = new AddToCartButton(snappiiButton, ctrlObj);
            } else if ("AdvancedLabel".equals(controlType)) {
                // Gson builds this control straight from the JSON, so none of the common settings
                // gathered on snappiiButton carry over except the two formulas assigned explicitly
                // below. The label theme's font is reported to config when a theme exists.
                control = gson.fromJson(ctrlObj, AdvancedLabel.class);
                TextLabelTheme textLabelTheme = ((AdvancedLabel) control).getTextLabelTheme();
                if (textLabelTheme != null) {
                    config.addFont(textLabelTheme.getFontName());
                }
                control.setEnablingFormula(enablingFormula);
                control.setViewingFormula(viewingFormula);

            } else if ("MultiTab".equals(controlType)) {
                // Multi-tab controls are Gson-built, forced to FRAME, and get their pages from the
                // extended page parser; the tab font name is added to config without a null check.
                control = gson.fromJson(ctrlObj, MultiTabControl.class);
                control.setControlType(ControlType.FRAME);
                control.setPages(PagesParser.parseSnappiiPage(new SnappiiPageExtendedParser(), ctrlObj, gson, config));
                control.setEnablingFormula(enablingFormula);
                control.setViewingFormula(viewingFormula);
                config.addFont(((MultiTabControl) control).getTabFontName());
            } else if ("MultiplePhotoInput".equals(controlType)) {
                // Multiple-photo inputs are also Gson-built, and they are re-given both formulas
                // and, when present, a field id parsed from "fieldId".
                control = gson.fromJson(ctrlObj, MultiplePhotoInput.class);
                control.setEnablingFormula(enablingFormula);
                control.setViewingFormula(viewingFormula);
                if (fieldIdEl != null) {
                    ((MultiplePhotoInput) control).setFieldId(FieldId.parseFromJson(fieldIdEl));
                }
            }

            // Constraints may be an array or a single object, and both become a list; any other
            // JSON value sets an empty list.
            if (ctrlObj.has("constraints")) {
                JsonElement childElement = ctrlObj.get("constraints");
                List<Constraint> constraints = new ArrayList<>();
                if (childElement instanceof JsonArray) {
                    for (JsonElement cElement : ctrlObj.getAsJsonArray("constraints")) {
                        Constraint constraint = gson.fromJson(cElement, Constraint.class);
                        constraints.add(constraint);
                    }
                } else if (childElement instanceof JsonObject) {
                    Constraint constraint = gson.fromJson(childElement, Constraint.class);
                    constraints.add(constraint);
                }
                control.setConstraints(constraints);
            }


            // Every result is registered here, including a launcher button under its fresh guid,
            // whose child was already registered under the original id.
            config.addControlToControlMap(control);

            if (control instanceof FormInput) {
                FormInput fInput = (FormInput) control;
                // Shared form-input keys are filled before the validators are chosen, because the
                // choice below depends on data type, max value and instructions.
                FormInput.parseFromJson(ctrlObj, fInput);
                if (fInput instanceof TextInput) {
                    TextInput textInput = (TextInput) fInput;
                    DataType dataType = textInput.getDataType();
                    List<Validation> validations = textInput.getValidations();
                    // Validators are appended to the input's existing list, based on its data
                    // type; a null data type makes the switch throw, and the generic catch wraps
                    // that error.
                    switch (dataType) {
                        case PASSWORD:
                            // Password strength is checked only for inputs marked as sign-up
                            // fields.
                            if (textInput.isSignupField()) {
                                validations.add(ValidationsFactory.password());
                            }
                            break;
                        case EMAIL:
                            validations.add(ValidationsFactory.email());
                            break;
                        case WEB_SITE:
                            validations.add(ValidationsFactory.webAddress());
                            break;
                        case PHONE:
                            validations.add(ValidationsFactory.phone());
                            break;
                        case ZIP:
                            validations.add(ValidationsFactory.zip());
                            break;
                        case SSN:
                            validations.add(ValidationsFactory.ssn());
                            break;
                        case NUMBER:
                        case CURRENCY:
                            // A max value of 0 means no limit; for example a max value of 100 adds
                            // a maxNumber(100) check to NUMBER and CURRENCY inputs.
                            if (textInput.getMaxValue() != 0) {
                                validations.add(ValidationsFactory.maxNumber(BigDecimal.valueOf(textInput.getMaxValue())));
                            }
                            break;
                        case TEXT:
                            // For TEXT the same max value limits the character count instead of
                            // the numeric value.
                            if (textInput.getMaxValue() != 0) {
                                validations.add(ValidationsFactory.maxChars(textInput.getMaxValue()));
                            }
                            break;
                        case CUSTOM:
                            Instructions instructions = textInput.getInstructions();
                            // A custom regex validator is added only when instructions exist and
                            // carry a non-empty regex; other data types get no validator here.
                            if (instructions != null && StringUtils.isNotEmpty(instructions.getValidationRegex()))
                                validations.add(ValidationsFactory.customRegex(instructions.getValidationRegex()));
                            break;
                    }
                }
            }

            // Both flags apply to whatever is returned, launcher buttons included, and each is
            // true only for the value 1.
            control.setSharingEnabled(isSharingEnabledEl != null && isSharingEnabledEl.getAsInt() == 1);
            control.setAutoMoveIfHidden(autoMoveOtherControlToFillSpaceEl != null && autoMoveOtherControlToFillSpaceEl.getAsInt() == 1);

            return control;

        } catch (IllegalArgumentException e) {
            // Argument errors pass through unchanged, so an earlier, more specific message is not
            // replaced by the generic one.
            throw e;
        } catch (Exception e) {
            // The message quotes whichever of type, title and name exist, separated by two spaces;
            // for type "Label" and title "Price" it reads "... Error at Label  Price".
            String errorPlace = "";
            if (ctrlObj != null && ctrlObj.has("controlType")) {
                errorPlace += ctrlObj.get("controlType").getAsString();
            }
            if (ctrlObj != null && ctrlObj.has("title")) {
                errorPlace += "  " + ctrlObj.get("title").getAsString();
            }
            if (ctrlObj != null && ctrlObj.has("name")) {
                errorPlace += "  " + ctrlObj.get("name").getAsString();
            }
            if (StringUtils.isNotEmpty(errorPlace)) {
                message = "Invalid config. Cannot parse controls. Error at " + errorPlace;
            }

            // The full JSON of the failing control is logged before the exception is thrown.
            Timber.e(ctrlObj.toString());

            IllegalArgumentException exc = new IllegalArgumentException(message);
            // The original exception is kept as the cause, so its stack trace survives the
            // wrapping.
            exc.initCause(e);
            throw exc;
        }
    }

    /**
     * Reads the four frame edges and turns any missing one into 0; the constructor takes them as
     * top, left, width, height, which differs from the order they are read in.
     */
    private static SnappiiFrame getFrameFromObj(JsonObject frameObject) {
        double height = frameObject.has("height") ? frameObject.get("height").getAsDouble() : 0;
        double width = frameObject.has("width") ? frameObject.get("width").getAsDouble() : 0;
        double top = frameObject.has("top") ? frameObject.get("top").getAsDouble() : 0;
        double left = frameObject.has("left") ? frameObject.get("left").getAsDouble() : 0;
        return new SnappiiFrame(top, left, width, height);
    }

    /**
     * Returns null unless "useFormulaForEnable" is the string "1". With "formulaEnableType" equal
     * to "disable" the formula is inverted, and with "enable" or no type it is not; the formula
     * text is optional.
     */
    public static Formula parseEnableDisableFormula(JsonObject ctrlObj) {
        Formula result = null;
        JsonElement useFormulaEl = ctrlObj.get("useFormulaForEnable");
        if (useFormulaEl != null && "1".equals(useFormulaEl.getAsString())) {
            result = new Formula();
            JsonElement formulaTypeEl = ctrlObj.get("formulaEnableType");
            result.setInverted(formulaTypeEl != null
                    ? !"enable".equals(formulaTypeEl.getAsString())
                    : false);
            JsonElement formulaEl = ctrlObj.get("enableFormula");
            if (formulaEl != null) {
                result.setFormula(formulaEl.getAsString());
            }
        }
        return result;
    }

    /**
     * Works like parseEnableDisableFormula with the "...New" keys: it returns null unless
     * "useFormulaForViewingNew" is "1", and the formula is inverted for any "formulaTypeNew" other
     * than "show".
     */
    public static Formula parseShowHideFormula(JsonObject ctrlObj) {
        Formula result = null;
        JsonElement useFormulaEl = ctrlObj.get("useFormulaForViewingNew");
        if (useFormulaEl != null && "1".equals(useFormulaEl.getAsString())) {
            result = new Formula();
            JsonElement formulaTypeEl = ctrlObj.get("formulaTypeNew");
            result.setInverted(formulaTypeEl != null
                    ? !"show".equals(formulaTypeEl.getAsString())
                    : false);
            JsonElement formulaEl = ctrlObj.get("viewingFormulaNew");
            if (formulaEl != null) {
                result.setFormula(formulaEl.getAsString());
            }
        }
        return result;
    }

    /**
     * Keeps only bits 1 (camera) and 2 (gallery) of the required "allowedImageSource" integer, so
     * 7 gives 3, 2 gives 2, and 4 gives 0.
     */
    private static int parseAllowedImageSources(JsonObject ctrlObj) {
        int value = ctrlObj.get("allowedImageSource").getAsInt();
        int result = 0;

        int camera = 1;
        if ((value & camera) == camera) {
            result |= camera;
        }

        int gallery = 2;
        if ((value & gallery) == gallery) {
            result |= gallery;
        }
        return result;
    }
}
