/*
 * Carries the settings every control shares as plain fields with getters and setters; subclasses
 * add their own fields and take the shared ones from a parsed instance through the copy
 * constructor. A button may wrap one other control, which makes it a container, and may hold pages
 * of controls that getControlByControlId searches depth first, going into each ContainerControl's
 * pages. The transient fields get values only through setters or the copy constructor.
 */
package com.solrafen.snappii.config.controls;

import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.ui.view.Constraint;

import java.util.List;

/**
 * The common control: a button with the settings every control shares. Concrete controls are
 * built from a parsed button with the copy constructor. Fields that the config's JSON does not
 * hold in this form are transient, so controls read with Gson skip them.
 */
public class SnappiiButton implements Control, PdfControl {
    private String controlId;
    private String name;
    private String label;
    private String title;
    private String imageUrl;
    private String tableInputId;
    private String linkedControlId;
    private String customFontName;
    /**
     * Position on the page; pdfFrame is the separate position returned for PDF layout.
     */
    private SnappiiFrame frame;
    private SnappiiFrame pdfFrame;
    private transient String controlTypeConfig;
    private transient ControlType controlType;
    private transient ButtonTheme theme;
    private transient AdSettings adSettings;
    private transient Formula enablingFormula;
    private transient Formula viewingFormula;
    /**
     * The one wrapped control; while it is non-null, isControlContainer is true and
     * getWrappedControl returns it.
     */
    private transient Control control;
    private transient List<Control> controls;
    private transient List<SnappiiPage> pages;
    private transient List<Constraint> constraints;
    private transient List<UserTypeSettings> allowedUserTypes;
    private transient ControlView controlView;
    private transient int controlViewType;
    private transient ImageView.ScaleType imageScaleType;
    private transient boolean sharingEnabled;
    private transient boolean autoMoveIfHidden;

    public SnappiiButton() {
    }

    /**
     * Copies every field, transient ones included, by reference, so the new control shares the
     * frames, formulas, theme and lists with other, and a change made to one of those lists
     * through either control shows in both.
     */
    public SnappiiButton(SnappiiButton other) {
        controlId = other.controlId;
        name = other.name;
        label = other.label;
        title = other.title;
        imageUrl = other.imageUrl;
        tableInputId = other.tableInputId;
        linkedControlId = other.linkedControlId;
        customFontName = other.customFontName;
        frame = other.frame;
        pdfFrame = other.pdfFrame;
        controlTypeConfig = other.controlTypeConfig;
        controlType = other.controlType;
        theme = other.theme;
        adSettings = other.adSettings;
        enablingFormula = other.enablingFormula;
        viewingFormula = other.viewingFormula;
        control = other.control;
        controls = other.controls;
        pages = other.pages;
        constraints = other.constraints;
        allowedUserTypes = other.allowedUserTypes;
        controlView = other.controlView;
        controlViewType = other.controlViewType;
        imageScaleType = other.imageScaleType;
        sharingEnabled = other.sharingEnabled;
        autoMoveIfHidden = other.autoMoveIfHidden;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * The id may come as a string or a number; a missing id stays null.
     */
    public void setControlIdFromJson(JsonElement controlIdEl) {
        // Skips both an absent element and JSON null, leaving the current id unchanged; a number
        // such as 42 becomes the string "42" through getAsString.
        if (controlIdEl != null && !controlIdEl.isJsonNull()) {
            controlId = controlIdEl.getAsString();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTableInputId() {
        return tableInputId;
    }

    public void setTableInputId(String tableInputId) {
        this.tableInputId = tableInputId;
    }

    @Override
    public String getLinkedControlId() {
        return linkedControlId;
    }

    public void setLinkedControlId(String linkedControlId) {
        this.linkedControlId = linkedControlId;
    }

    public String getCustomFontName() {
        return customFontName;
    }

    public void setCustomFontName(String customFontName) {
        this.customFontName = customFontName;
    }

    public SnappiiFrame getFrame() {
        return frame;
    }

    public void setFrame(SnappiiFrame frame) {
        this.frame = frame;
    }

    @Override
    public SnappiiFrame getPdfFrame() {
        return pdfFrame;
    }

    public void setPdfFrame(SnappiiFrame pdfFrame) {
        this.pdfFrame = pdfFrame;
    }

    public void setControlTypeConfig(String controlTypeConfig) {
        this.controlTypeConfig = controlTypeConfig;
    }

    @Override
    public ControlType getControlType() {
        return controlType;
    }

    public void setControlType(ControlType controlType) {
        this.controlType = controlType;
    }

    public ButtonTheme getTheme() {
        return theme;
    }

    public void setTheme(ButtonTheme theme) {
        this.theme = theme;
    }

    public void setAdSettings(AdSettings adSettings) {
        this.adSettings = adSettings;
    }

    public Formula getEnablingFormula() {
        return enablingFormula;
    }

    public void setEnablingFormula(Formula enablingFormula) {
        this.enablingFormula = enablingFormula;
    }

    public Formula getViewingFormula() {
        return viewingFormula;
    }

    public void setViewingFormula(Formula viewingFormula) {
        this.viewingFormula = viewingFormula;
    }

    /**
     * The control this button opens, full screen.
     */
    public Control getControl() {
        return control;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    @Override
    public boolean isControlContainer() {
        // Only the wrapped control counts; pages or a controls list alone do not make this a
        // container.
        return control != null;
    }

    @Override
    public Control getWrappedControl() {
        return control;
    }

    @Override
    public Control getControlByControlId(String controlId) {
        // Searches only this button's pages, not the wrapped control or the controls list; it
        // returns null when pages is null or no id matches.
        return findControl(pages, controlId);
    }

    /**
     * Depth-first search in page order, where each control's id is tested before its nested pages
     * are searched, so when ids repeat the first match in that order wins. controlId must not be
     * null, because equals is called on it; a control whose id is null never matches.
     */
    private static Control findControl(List<SnappiiPage> pages, String controlId) {
        if (pages == null) {
            return null;
        }
        for (SnappiiPage page : pages) {
            for (Control control : page.getControls()) {
                if (controlId.equals(control.getControlId())) {
                    return control;
                }
                // Only ContainerControl instances are searched into, and a null getPages() there
                // is treated as no match by the null check at the top of the recursive call.
                Control nested = control instanceof ContainerControl ? findControl(control.getPages(), controlId) : null;
                if (nested != null) {
                    return nested;
                }
            }
        }
        return null;
    }

    @Override
    public List<Control> getControls() {
        // Returns the live list, or null when it was never set; the field is transient, so a
        // control read by Gson starts without one.
        return controls;
    }

    public void setControls(List<Control> controls) {
        this.controls = controls;
    }

    @Override
    public List<SnappiiPage> getPages() {
        return pages;
    }

    public void setPages(List<SnappiiPage> pages) {
        this.pages = pages;
    }

    public List<Constraint> getConstraints() {
        return constraints;
    }

    public void setConstraints(List<Constraint> constraints) {
        this.constraints = constraints;
    }

    public List<UserTypeSettings> getAllowedUserTypes() {
        return allowedUserTypes;
    }

    public void setAllowedUserTypes(List<UserTypeSettings> allowedUserTypes) {
        this.allowedUserTypes = allowedUserTypes;
    }

    public ControlView getControlView() {
        return controlView;
    }

    public void setControlView(ControlView controlView) {
        this.controlView = controlView;
    }

    public void setControlViewType(int controlViewType) {
        this.controlViewType = controlViewType;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
        this.imageScaleType = imageScaleType;
    }

    @Override
    public boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public void setSharingEnabled(boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    public void setAutoMoveIfHidden(boolean autoMoveIfHidden) {
        this.autoMoveIfHidden = autoMoveIfHidden;
    }
}
