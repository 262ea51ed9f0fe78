package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class FileUploadInput extends FormInput {
    public FileUploadInput(SnappiiButton button, JsonObject json, Config config) {
        super(button);
    }
}
