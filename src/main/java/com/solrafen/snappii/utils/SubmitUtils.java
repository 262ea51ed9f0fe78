package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.UniversalForm;

import java.util.ArrayList;
import java.util.List;

public class SubmitUtils {

    /**
     * The actions of the form, or of the PDF form a button opens; none for other controls.
     */
    public static List<FormAction> getFormAction(Control control) {
        // When getPdfControl gives null, the result is an empty list.
        UniversalForm form = control instanceof UniversalForm ? (UniversalForm) control : PdfFormControl.getPdfControl(control);
        // A new empty list, which a caller may add to.
        return form != null ? form.getActions() : new ArrayList<>();
    }
}
