package com.solrafen.snappii.ui.view.advanced.list.view;

/**
 * What a cell's overlay shows: the selection checkbox (with the highlight), or the edit and
 * delete buttons the row allows, or nothing.
 */
public class CellViewState {
    public static final CellViewState NONE = new CellViewState(false, false);
    public static final CellViewState SELECT = new CellViewState(true, false);
    public static final CellViewState EDIT = new CellViewState(false, true);

    private final boolean selection;
    private final boolean edit;

    /**
     * Only the three constants exist, so states can be compared by identity.
     */
    private CellViewState(boolean selection, boolean edit) {
        this.selection = selection;
        this.edit = edit;
    }

    public boolean isShowSelectionControl() {
        return selection;
    }

    /**
     * The overlay goes with the checkbox, never with the edit state or with none.
     */
    public boolean isShowOverlay() {
        return selection;
    }

    public boolean isShowEditControl() {
        return edit;
    }

    public boolean isShowDeleteControl() {
        return edit;
    }
}
