package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DatasourceItem;

/**
 * Gives the data-source row a form is filled from: the row it was opened with.
 */
public class FormDatasourceItemAutoFiller {
    public FormDatasourceItemAutoFiller(int type) {
    }

    public void setKey(String key) {
    }

    /**
     * Always returns the row passed in, null included; the control and mode do not change it.
     */
    public DatasourceItem getAutoFillDatasourceItem(Control control, DatasourceItem item, int mode) {
        return item;
    }
}
