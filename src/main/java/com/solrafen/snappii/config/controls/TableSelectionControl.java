package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks rows of a data source for a form: into a table input, or copying a row's fields into the
 * form's inputs (DATA_MAPPING).
 */
public class TableSelectionControl extends AdvancedControl {

    public enum SelectionMode {
        SINGLE, MULTIPLE, DATA_MAPPING
    }

    private SelectionMode selectionMode = SelectionMode.SINGLE;
    private List<TableSelectionDataMapping> fields = new ArrayList<>();
    private final ServerSearchOptions serverSearchOptions = new ServerSearchOptions();

    public TableSelectionControl(SnappiiButton button) {
        super(button);
    }

    public static boolean isTableSelectionControl(Control control) {
        return control instanceof TableSelectionControl;
    }

    public SelectionMode getSelectionMode() {
        return selectionMode;
    }

    public List<TableSelectionDataMapping> getFields() {
        return fields;
    }

    public ServerSearchOptions getServerSearchOptions() {
        return serverSearchOptions;
    }
}
