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
