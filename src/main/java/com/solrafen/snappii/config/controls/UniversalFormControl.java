/*
 * Implements UniversalForm with plain fields on top of a copied button. Its own field initializers
 * hold the values a form keeps when nothing is set: a full-screen frame, no action after submit,
 * messages shown, reports shared ALWAYS, and empty action and data-source lists. Setters store
 * exactly what they are given, so a null list passed in replaces the empty default. calculator is
 * write-only here, and useInvisibleFormMode is not part of the interface.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FormAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A form from the config; FormParser fills its settings from the form's JSON.
 */
public class UniversalFormControl extends SnappiiButton implements UniversalForm {
    private boolean calculator;
    private boolean useInvisibleFormMode;
    private FrameType frameType = FrameType.FULLSCREEN_VIEW;
    /**
     * Starts empty and mutable; getActions returns this live list, so anything added through it
     * changes the form.
     */
    private List<FormAction> actions = new ArrayList<>();
    private ActionAfterSubmit actionAfterSubmit = ActionAfterSubmit.NOTHING;
    private boolean showMessages = true;
    private String submitStartedMessage;
    private boolean allowUserChooseFormat;
    private boolean enableFormReportSharing;
    private FormReportSharingMode formReportSharingMode = FormReportSharingMode.ALWAYS;
    private String booleanInputForChoiceId;
    /**
     * An Integer rather than an int, so it is null until a limit is set; callers must check for
     * null before unboxing it.
     */
    private Integer freeSubmissionsLimit;
    /**
     * Stored as a List but returned as a Collection, so code working through the interface sees no
     * indexes.
     */
    private List<Integer> connectedDatasources = new ArrayList<>();
    private boolean percent;
    private boolean submitButtonOnEachPage;

    public UniversalFormControl(SnappiiButton button) {
        super(button);
    }

    public void setCalculator(boolean calculator) {
        this.calculator = calculator;
    }

    public boolean isUseInvisibleFormMode() {
        return useInvisibleFormMode;
    }

    public void setUseInvisibleFormMode(boolean useInvisibleFormMode) {
        this.useInvisibleFormMode = useInvisibleFormMode;
    }

    @Override
    public FrameType getFrameType() {
        return frameType;
    }

    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }

    @Override
    public List<FormAction> getActions() {
        return actions;
    }

    public void setActions(List<FormAction> actions) {
        this.actions = actions;
    }

    @Override
    public ActionAfterSubmit getActionAfterSubmit() {
        return actionAfterSubmit;
    }

    public void setActionAfterSubmit(ActionAfterSubmit actionAfterSubmit) {
        this.actionAfterSubmit = actionAfterSubmit;
    }

    @Override
    public boolean isShowMessages() {
        return showMessages;
    }

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    @Override
    public String getSubmitStartedMessage() {
        return submitStartedMessage;
    }

    public void setSubmitStartedMessage(String submitStartedMessage) {
        this.submitStartedMessage = submitStartedMessage;
    }

    @Override
    public boolean isAllowUserChooseFormat() {
        return allowUserChooseFormat;
    }

    public void setAllowUserChooseFormat(boolean allowUserChooseFormat) {
        this.allowUserChooseFormat = allowUserChooseFormat;
    }

    @Override
    public boolean isEnableFormReportSharing() {
        return enableFormReportSharing;
    }

    public void setEnableFormReportSharing(boolean enableFormReportSharing) {
        this.enableFormReportSharing = enableFormReportSharing;
    }

    @Override
    public FormReportSharingMode getFormReportSharingMode() {
        return formReportSharingMode;
    }

    public void setFormReportSharingMode(FormReportSharingMode formReportSharingMode) {
        this.formReportSharingMode = formReportSharingMode;
    }

    @Override
    public String getBooleanInputForChoiceId() {
        return booleanInputForChoiceId;
    }

    public void setBooleanInputForChoiceId(String booleanInputForChoiceId) {
        this.booleanInputForChoiceId = booleanInputForChoiceId;
    }

    @Override
    public Integer getFreeSubmissionsLimit() {
        return freeSubmissionsLimit;
    }

    public void setFreeSubmissionsLimit(Integer freeSubmissionsLimit) {
        this.freeSubmissionsLimit = freeSubmissionsLimit;
    }

    @Override
    public Collection<Integer> getConnectedDatasources() {
        return connectedDatasources;
    }

    /**
     * Takes a List even though the getter returns a Collection, and keeps the given reference
     * without copying it.
     */
    public void setConnectedDatasources(List<Integer> connectedDatasources) {
        this.connectedDatasources = connectedDatasources;
    }

    @Override
    public boolean isPercent() {
        return percent;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    @Override
    public boolean isSubmitButtonOnEachPage() {
        return submitButtonOnEachPage;
    }

    public void setSubmitButtonOnEachPage(boolean submitButtonOnEachPage) {
        this.submitButtonOnEachPage = submitButtonOnEachPage;
    }
}
