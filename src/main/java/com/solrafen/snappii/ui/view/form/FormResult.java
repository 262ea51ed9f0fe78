package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.values.SFormValue;

import java.io.Serializable;

/**
 * What a screen opened from a form gives back to it.
 */
public class FormResult implements Serializable {
    /**
     * Kept fixed so that results serialized earlier stay readable.
     */
    private static final long serialVersionUID = 1L;

    public NavigationAction resultNavigationAction;
    public SFormValue resultValue;
    /**
     * Together with position, names the table row the result belongs to.
     */
    public String tableId;
    /**
     * The row that was edited; -1 for a new row.
     */
    public Integer position;
    public String parentControlId;
}
