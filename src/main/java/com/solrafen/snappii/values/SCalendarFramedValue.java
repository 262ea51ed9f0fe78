package com.solrafen.snappii.values;

/**
 * A range of dates: from and to.
 */
public class SCalendarFramedValue extends SValue {
    private static final long serialVersionUID = 1L;

    private SCalendarValue fromValue;
    private SCalendarValue toValue;

    public SCalendarFramedValue(String controlId) {
        super(controlId);
    }

    /**
     * A range with neither end set.
     */
    public static SCalendarFramedValue createEmpty() {
        SCalendarFramedValue value = new SCalendarFramedValue(null);
        value.fromValue = new SCalendarValue(null);
        value.toValue = new SCalendarValue(null);
        return value;
    }

    /**
     * Both ends, "from - to"; the start alone while there is no end.
     */
    @Override
    public String getTextValue() {
        return toValue.isEmpty() ? fromValue.getTextValue() : fromValue.getTextValue() + " - " + toValue.getTextValue();
    }

    public SCalendarValue getFromValue() {
        return fromValue;
    }

    public void setFromValue(SCalendarValue fromValue) {
        this.fromValue = fromValue;
    }

    public SCalendarValue getToValue() {
        return toValue;
    }

    public void setToValue(SCalendarValue toValue) {
        this.toValue = toValue;
    }
}
