package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.parsers.PagesParser;

/**
 * A card for a payment: picked from the user's saved cards or entered in the card form (its
 * pages), whose inputs it names, as it names the boolean input of its form that asks to save a
 * new card.
 */
public class CardInput extends FormInput {
    private String listControlId;
    private String cardNumberCtrlId;
    private String expMonthCtrlId;
    private String expYearCtrlId;
    private String cvcCtrlId;
    private String cardholderNameCtrlId;
    private String saveCardCtrlId;

    public CardInput(SnappiiButton button) {
        super(button);
    }

    /**
     * Reads the ids of the card form's inputs from the json. The list control id is not part of
     * this json; it is set on its own through setListControlId. Until then it is null.
     */
    public void parseFromJson(JsonObject json, Config config, Gson gson) {
        cardNumberCtrlId = PagesParser.text(json, "cardNumberCtrlId");
        expMonthCtrlId = PagesParser.text(json, "expMonthCtrlId");
        expYearCtrlId = PagesParser.text(json, "expYearCtrlId");
        cvcCtrlId = PagesParser.text(json, "cvcCtrlId");
        cardholderNameCtrlId = PagesParser.text(json, "cardholderNameCtrlId");
        saveCardCtrlId = PagesParser.text(json, "saveCardCtrlId");
    }

    public void setListControlId(String listControlId) {
        this.listControlId = listControlId;
    }

    public String getListControlId() {
        return listControlId;
    }

    public String getSaveCardCtrlId() {
        return saveCardCtrlId;
    }

    public String getCardNumberCtrlId() {
        return cardNumberCtrlId;
    }

    public String getExpMonthCtrlId() {
        return expMonthCtrlId;
    }

    public String getExpYearCtrlId() {
        return expYearCtrlId;
    }

    public String getCvcCtrlId() {
        return cvcCtrlId;
    }

    public String getCardholderNameCtrlId() {
        return cardholderNameCtrlId;
    }
}
