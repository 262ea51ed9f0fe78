package com.solrafen.snappii.values;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a form's controls, one per control id, in the order they were added; a form's
 * value can itself be one of the values of another form (a nested form or a table row).
 */
public class SFormValue extends SValue {
    private static final long serialVersionUID = 1L;

    private final List<SValue> values = new ArrayList<>();
    private DatasourceItem datasourceItem;
    private int mode;
    private String parentControlId;
    public boolean needRecalculate;

    public SFormValue(String controlId) {
        super(controlId);
    }

    public List<SValue> getValues() {
        return values;
    }

    public SValue getValueByControlId(String controlId) {
        for (SValue value : values) {
            if (value.getControlId().equals(controlId)) {
                return value;
            }
        }
        return null;
    }

    /**
     * With deep, nested forms' values are searched too, depth first.
     */
    public SValue getValueByControlId(String controlId, boolean deep) {
        SValue value = getValueByControlId(controlId);
        if (value == null && deep) {
            for (SValue nested : values) {
                if (nested instanceof SFormValue) {
                    value = ((SFormValue) nested).getValueByControlId(controlId, true);
                    if (value != null) {
                        break;
                    }
                }
            }
        }
        return value;
    }

    public boolean containsValueForControl(String controlId) {
        return getValueByControlId(controlId) != null;
    }

    /**
     * Puts the value in place of the one with the same control id, or adds it at the end.
     */
    public void addControlValue(SValue value) {
        if (value == null) {
            return;
        }
        value.setParentValue(this);
        for (int i = 0; i < values.size(); i++) {
            if (values.get(i).getControlId().equals(value.getControlId())) {
                values.set(i, value);
                return;
            }
        }
        values.add(value);
    }

    public void addControlValues(List<SValue> values) {
        for (SValue value : values) {
            addControlValue(value);
        }
    }

    public void clearValues() {
        values.clear();
    }

    /**
     * The form's key: its control id. Auto-fill and filters are kept per key.
     */
    public String getKey() {
        return getControlId();
    }

    /**
     * 2 when the form adds a new item.
     */
    public int getMode() {
        return mode;
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    public String getParentControlId() {
        return parentControlId;
    }

    public void setParentControlId(String parentControlId) {
        this.parentControlId = parentControlId;
    }

    @Override
    public SFormValue clone(String controlId) {
        return (SFormValue) super.clone(controlId);
    }
}
