/*
 * A button carrying which row fields fill a new contact's name, address, phone, email, company and
 * home page; each id is set by its own setter after the button is built.
 */
package com.solrafen.snappii.config.controls;

public class AddToContactsButton extends SnappiiButton {
    private String nameFieldId;
    private String addressFieldId;
    private String phoneFieldId;
    private String emailFieldId;
    private String companyFieldId;
    private String homePageFieldId;

    /**
     * Every field id starts null until the parser sets the ones the config gives.
     */
    public AddToContactsButton(SnappiiButton button) {
        super(button);
    }

    public void setNameFieldId(String nameFieldId) {
        this.nameFieldId = nameFieldId;
    }

    public void setAddressFieldId(String addressFieldId) {
        this.addressFieldId = addressFieldId;
    }

    public void setPhoneFieldId(String phoneFieldId) {
        this.phoneFieldId = phoneFieldId;
    }

    public void setEmailFieldId(String emailFieldId) {
        this.emailFieldId = emailFieldId;
    }

    public void setCompanyFieldId(String companyFieldId) {
        this.companyFieldId = companyFieldId;
    }

    public void setHomePageFieldId(String homePageFieldId) {
        this.homePageFieldId = homePageFieldId;
    }
}
