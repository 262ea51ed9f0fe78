package com.solrafen.snappii.submit;

import com.solrafen.snappii.config.controls.UniversalForm;

/**
 * How a form's reports are handed to the user after it is submitted.
 */
public class Report {
    public UniversalForm.FormReportSharingMode sharingMode;
    /**
     * For BY_INPUT_CHOICE: whether the user switched on the form's choice input.
     */
    public boolean isInputSelected;
    /**
     * Localised, falling back to "Report".
     */
    public String reportDialogTitle;
    public String formName;
}
