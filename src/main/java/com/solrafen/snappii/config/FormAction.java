package com.solrafen.snappii.config;

import java.io.Serializable;

/**
 * What a form does when it is submitted: "serverRequest" sends it to the server, "submitLogin"
 * and "submitSignUp" sign the user in or up, "submitByDatasource" adds or updates a row.
 */
public class FormAction implements Serializable {
    private String actionType;

    public String getActionType() {
        return actionType;
    }
}
