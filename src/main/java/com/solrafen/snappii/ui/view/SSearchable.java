package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;

/**
 * A view with a search field.
 */
public interface SSearchable {

    /**
     * Gives the view the SBaseListView listener that its search field reports to.
     */
    void setSearchListener(SBaseListView.SearchListener listener);
}
