/*
 * A text control's display settings: color, font size, fixed text, a field id for text, horizontal
 * and vertical alignment, a data source id and a flag for a button's label. Every field is filled
 * through setters after construction.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class Label extends SnappiiButton {
    private int color;
    private double fontSize;
    private String text;
    private FieldId textFieldId;
    private String textAlignment;
    private String verticalAlign;
    private int dataSourceId;
    private boolean forButton;

    public Label(SnappiiButton button) {
        super(button);
    }

    /**
     * With the no-argument constructor every field starts at its Java default: color 0, font size
     * 0.0, and null strings and field id.
     */
    public Label() {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FieldId getTextFieldId() {
        return textFieldId;
    }

    public void setTextFieldId(FieldId textFieldId) {
        this.textFieldId = textFieldId;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    /**
     * verticalAlign, dataSourceId and forButton have setters only, so nothing in this class reads
     * them back.
     */
    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setForButton(boolean forButton) {
        this.forButton = forButton;
    }
}
