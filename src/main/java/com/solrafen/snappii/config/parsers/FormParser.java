package com.solrafen.snappii.config.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;

/**
 * Builds a form from a form button or form tab. The form's own settings and pages are in its
 * "formView" object, or in the object itself when there is none.
 */
public class FormParser {

    public static SnappiiButton parse(String type, JsonObject json, SnappiiButton button, Gson gson, Config config) {
        JsonObject formView = json.has("formView") ? json.getAsJsonObject("formView") : json;
        UniversalFormControl form;
        if (type.startsWith("Signup")) {
            SignUpControl signUp = new SignUpControl(button);
            signUp.setDefaultForm(isOn(formView, "isDefaultForm"));
            form = signUp;
        } else if (type.startsWith("Login")) {
            LoginControl login = new LoginControl(button);
            login.setDefaultForm(isOn(formView, "isDefaultForm"));
            form = login;
        } else if (type.startsWith("PDForm")) {
            form = new PdfFormControl(button);
        } else {
            form = new UniversalFormControl(button);
        }
        if (formView.has("initNavigationBarTitle")) {
            form.setTitle(formView.get("initNavigationBarTitle").getAsString());
        }
        form.setUseInvisibleFormMode(isOn(formView, "useInvisibleFormMode"));
        if (formView.has("frameType")) {
            String frameType = formView.get("frameType").getAsString();
            form.setFrameType("buttonView".equals(frameType) ? UniversalForm.FrameType.BUTTON_VIEW
                    : "framedView".equals(frameType) ? UniversalForm.FrameType.FRAMED_VIEW
                    : UniversalForm.FrameType.FULLSCREEN_VIEW);
        }
        PagesParser.parse(form, formView, gson, config);
        return form;
    }

    static boolean isOn(JsonObject json, String key) {
        return json.has(key) && "1".equals(json.get(key).getAsString());
    }
}
