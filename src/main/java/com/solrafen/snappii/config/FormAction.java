package com.solrafen.snappii.config;

import java.io.Serializable;

/**
 * What a form does when it is submitted: "serverRequest" sends it to the server, "submitLogin"
 * and "submitSignUp" sign the user in or up, "submitByDatasource" adds or updates a row of its
 * data source (the form's row when it edits one).
 */
public class FormAction implements Serializable {
    private String actionType;
    private int dataSourceId;

    /**
     * Protected, so actions are built through subclasses such as AdvancedControlAction.
     */
    protected FormAction(String actionType, int dataSourceId) {
        this.actionType = actionType;
        this.dataSourceId = dataSourceId;
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * The data source a "submitByDatasource" action writes to.
     */
    public int getDataSourceId() {
        // Meaningful only for "submitByDatasource" actions.
        return dataSourceId;
    }
}
