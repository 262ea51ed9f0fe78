/*
 * Reads one form's settings into the form control of its kind, then its pages. The kind is picked
 * by the type's prefix (Signup, Login, Payment, PDForm, else a plain universal form), and each
 * kind gets the button passed in through its constructor. The kind's own settings are set first,
 * then those every form shares, and PagesParser last fills in the pages and controls. A setting
 * read with flag is false and one read with text is null when its key is absent; settings guarded
 * by has keep the form's own default.
 */
package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;

import java.util.List;

/**
 * Builds a form from a form button or form tab. The form's own settings and pages are in its
 * "formView" object, or in the object itself when there is none.
 */
public class FormParser {

    public static SnappiiButton parse(String type, JsonObject json, SnappiiButton button, Gson gson, Config config) {
        // With a "formView" object only it is read, including the pages; keys beside it in json
        // are ignored.
        JsonObject formView = json.has("formView") ? json.getAsJsonObject("formView") : json;
        UniversalFormControl form;
        // The prefixes are tried in this order; a type starting with none of the four becomes a
        // plain UniversalFormControl.
        if (type.startsWith("Signup")) {
            SignUpControl signUp = new SignUpControl(button);
            signUp.setDefaultForm(PagesParser.flag(formView, "isDefaultForm"));
            form = signUp;
        } else if (type.startsWith("Login")) {
            LoginControl login = new LoginControl(button);
            login.setDefaultForm(PagesParser.flag(formView, "isDefaultForm"));
            form = login;
        } else if (type.startsWith("Payment")) {
            PaymentControl payment = new PaymentControl(button);
            if (formView.has("paymentItems")) {
                // Gson maps the JSON array onto ItemConfig objects; without the key the setter is
                // not called.
                payment.setPaymentItems(gson.fromJson(formView.get("paymentItems"), new TypeToken<List<PaymentControl.ItemConfig>>() {
                }.getType()));
            }
            payment.setSubmitParentForm(PagesParser.flag(formView, "submitParentForm"));
            form = payment;
        } else if (type.startsWith("PDForm")) {
            PdfFormControl pdfForm = new PdfFormControl(button);
            pdfForm.setViewAsPdf(PagesParser.flag(formView, "viewAsPdf"));
            pdfForm.setPdfTemplate(PagesParser.text(formView, "pdfTemplate"));
            form = pdfForm;
        } else {
            form = new UniversalFormControl(button);
        }
        if (formView.has("initNavigationBarTitle")) {
            form.setTitle(formView.get("initNavigationBarTitle").getAsString());
        }
        form.setUseInvisibleFormMode(PagesParser.flag(formView, "useInvisibleFormMode"));
        if (formView.has("frameType")) {
            String frameType = formView.get("frameType").getAsString();
            // Only the two named values are told apart: any other string gives FULLSCREEN_VIEW,
            // while a missing key leaves the frame type as the form set it.
            form.setFrameType("buttonView".equals(frameType) ? UniversalForm.FrameType.BUTTON_VIEW
                    : "framedView".equals(frameType) ? UniversalForm.FrameType.FRAMED_VIEW
                    : UniversalForm.FrameType.FULLSCREEN_VIEW);
        }
        if (formView.has("actions")) {
            form.setActions(gson.fromJson(formView.get("actions"), new TypeToken<List<FormAction>>() {
            }.getType()));
        }
        if (formView.has("actionAfterSubmit")) {
            // Upper-cased first, so a lower-case name matches its constant; a name with no
            // matching constant makes valueOf throw IllegalArgumentException.
            form.setActionAfterSubmit(UniversalForm.ActionAfterSubmit.valueOf(PagesParser.text(formView, "actionAfterSubmit").toUpperCase()));
        }
        // On unless given and neither "1" nor true: absent gives true, "0" gives false.
        form.setShowMessages(!formView.has("showMessages") || PagesParser.flag(formView, "showMessages"));
        form.setSubmitStartedMessage(PagesParser.text(formView, "submitStartedMessage"));
        form.setAllowUserChooseFormat(PagesParser.flag(formView, "allowUserChooseFormat"));
        form.setEnableFormReportSharing(PagesParser.flag(formView, "enableFormReportSharing"));
        if (formView.has("formReportSharingMode")) {
            // Unlike actionAfterSubmit this text is not upper-cased, so it must match the
            // constant's name case for case.
            form.setFormReportSharingMode(UniversalForm.FormReportSharingMode.valueOf(PagesParser.text(formView, "formReportSharingMode")));
        }
        form.setBooleanInputForChoiceId(PagesParser.text(formView, "booleanInputForChoiceId"));
        if (formView.has("freeSubmissionsLimit")) {
            form.setFreeSubmissionsLimit(formView.get("freeSubmissionsLimit").getAsInt());
        }
        if (formView.has("connectedDatasources")) {
            // A JSON array of data source ids, read as Integers.
            form.setConnectedDatasources(gson.fromJson(formView.get("connectedDatasources"), new TypeToken<List<Integer>>() {
            }.getType()));
        }
        form.setPercent(PagesParser.flag(formView, "isPercent"));
        form.setSubmitButtonOnEachPage(PagesParser.flag(formView, "submitButtonOnEachPage"));
        // Pages are read from formView too, so the form gets its pages and the flat list of their
        // controls here.
        PagesParser.parse(form, formView, gson, config);
        // The form, not the button, is returned.
        return form;
    }
}
