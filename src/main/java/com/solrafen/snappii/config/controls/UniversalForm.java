package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FormAction;

import java.util.Collection;
import java.util.List;

/**
 * A form: pages of inputs that are validated and submitted together.
 */
public interface UniversalForm extends Control {

    /**
     * How the form is presented. UniversalFormControl starts with FULLSCREEN_VIEW.
     */
    enum FrameType {
        BUTTON_VIEW, FULLSCREEN_VIEW, FRAMED_VIEW
    }

    /**
     * What happens to the form after a submission. UniversalFormControl starts with NOTHING.
     */
    enum ActionAfterSubmit {
        NOTHING, CLOSE, CLEAR, RESET
    }

    /**
     * What is done with the report the server makes of a submission.
     */
    enum FormReportSharingMode {
        BY_USER_CHOICE, SAVE_OPTIONAL_VIEW, ALWAYS, SAVE, BY_INPUT_CHOICE
    }

    FrameType getFrameType();

    List<FormAction> getActions();

    ActionAfterSubmit getActionAfterSubmit();

    boolean isShowMessages();

    String getSubmitStartedMessage();

    boolean isAllowUserChooseFormat();

    boolean isEnableFormReportSharing();

    FormReportSharingMode getFormReportSharingMode();

    String getBooleanInputForChoiceId();

    /**
     * Boxed, so it can be null. UniversalFormControl leaves it null until set.
     */
    Integer getFreeSubmissionsLimit();

    /**
     * Data source ids, as integers.
     */
    Collection<Integer> getConnectedDatasources();

    boolean isPercent();

    boolean isSubmitButtonOnEachPage();
}
