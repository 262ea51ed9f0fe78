/*
 * Serializable sort setting for one field: a field id, a direction that defaults to ASC, and a
 * checked flag that starts false. Copies are made field by field, and equality and hash code cover
 * all three fields.
 */
package com.solrafen.snappii.database;

import java.io.Serializable;

public class SortOption implements Serializable {
    public static final String ASC_SORT_TYPE = "ASC";
    public static final String DESC_SORT_TYPE = "DESC";

    /**
     * A fixed serialVersionUID stops Java serialization from rejecting stored instances over a
     * computed id mismatch when the class changes compatibly.
     */
    private static final long serialVersionUID = -3221777579881878720L;

    private String fieldId;
    private String sortType;
    private boolean checked;

    public SortOption() {
        fieldId = null;
        sortType = ASC_SORT_TYPE;
        checked = false;
    }

    public SortOption(SortOption so) {
        fieldId = so.getFieldId();
        sortType = so.getSortType();
        checked = so.isChecked();
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getSortType() {
        return sortType;
    }

    /**
     * Any string is accepted; only the two constants above are defined here.
     */
    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a SortOption.
        if (o == null || SortOption.class != o.getClass()) return false;

        SortOption that = (SortOption) o;

        // Null-safe: two null field ids or sort types count as equal, while null and non-null do
        // not.
        return checked == that.checked &&
                !(fieldId != null ? !fieldId.equals(that.fieldId) : that.fieldId != null) &&
                !(sortType != null ? !sortType.equals(that.sortType) : that.sortType != null);

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with 0 for null, so equal options hash alike.
        int result = fieldId != null ? fieldId.hashCode() : 0;
        result = 31 * result + (sortType != null ? sortType.hashCode() : 0);
        result = 31 * result + (checked ? 1 : 0);
        return result;
    }
}
