package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

public class MultipleChoiceList extends FormInput {
    private String placeHolder;

    public MultipleChoiceList(SnappiiButton button, JsonObject json, Config config) {
        super(button);
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }
}
