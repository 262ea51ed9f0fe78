package com.solrafen.snappii.values;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The chosen options of a list; its text is the options joined with ", ".
 */
public class SListValue extends SValue {
    private static final long serialVersionUID = 1L;

    private LinkedHashSet<String> data = new LinkedHashSet<>();

    public SListValue(String controlId) {
        super(controlId);
    }

    public Set<String> getData() {
        return data;
    }

    public void setData(Set<String> data) {
        this.data = new LinkedHashSet<>(data);
        super.setTextValue(String.join(", ", data));
    }

    /**
     * Reads the options from the text, split at ", ".
     */
    @Override
    public void setTextValue(String textValue) {
        super.setTextValue(textValue);
        data = new LinkedHashSet<>(isEmpty() ? Collections.emptyList() : Arrays.asList(getTextValue().split(", ")));
    }
}
