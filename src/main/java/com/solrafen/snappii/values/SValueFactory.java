package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.database.DatasourceItem;

import java.util.Calendar;

/**
 * Makes a control's first value: its default, or the field of the data-source row the form is
 * filled from.
 */
public class SValueFactory {

    public static SValue createControlValue(Control control, DatasourceItem item) {
        return createControlValue(control, item, false);
    }

    public static SValue createControlValue(Control control, DatasourceItem item, boolean isDefault) {
        String id = control.getControlId();
        SValue value;
        if (control instanceof DatetimeInput) {
            SCalendarValue calendar = new SCalendarValue(id);
            calendar.setFormat(((DatetimeInput) control).getFormat());
            if ("now".equalsIgnoreCase(((DatetimeInput) control).getDefaultValue())) {
                calendar.setCalendar(Calendar.getInstance());
                isDefault = true;
            }
            value = calendar;
        } else if (control instanceof CalculatedField && ((CalculatedField) control).getFieldType() == DataType.DATETIME) {
            SCalendarValue calendar = new SCalendarValue(id);
            calendar.setFormat(DataType.DATETIME);
            value = calendar;
        } else if (control instanceof RadioInput) {
            value = new SRadioInputValue(id);
        } else if (control instanceof MultipleChoiceList) {
            value = new SListValue(id);
        } else if (control instanceof TableSelectionControl) {
            value = new STableSelectionValue(id);
        } else if (control instanceof AbstractTableInput) {
            value = new STableInputValue(id);
        } else if (control instanceof CardInput) {
            value = new SCardInputValue(id);
        } else if (control instanceof AddressInput) {
            value = new SAddressInputValue(id);
        } else if (control instanceof CodeInput) {
            value = new SCodeValue(id);
        } else if (control instanceof VideoInput) {
            value = new SVideoValue(id);
        } else if (control instanceof DocumentUploadInput) {
            value = new SDocumentValue(id);
        } else if (control instanceof FileUploadInput) {
            value = new SDataUploadValue(id);
        } else if (control instanceof PDFViewerControl) {
            value = new SPdfFormValue(id);
        } else if (control instanceof Image || control instanceof PhotoInput || control instanceof DrawingInput
                || control instanceof AudioInput || control instanceof LocationInput) {
            value = new SFileValue(id);
            if (control instanceof Image && ((Image) control).getImageUrl() != null) {
                value.setTextValue(((Image) control).getImageUrl());
            }
        } else if (control instanceof MultiplePhotoInput) {
            value = new SPhotoSetValue(id);
        } else if (control instanceof MultiTabControl) {
            value = new SContainerValue(id);
        } else if (control instanceof UniversalForm) {
            value = new SFormValue(id);
        } else if (control instanceof FramedCaledarButton) {
            value = SCalendarFramedValue.createEmpty();
            value.setControlId(id);
        } else if (control instanceof DataPreloadButton) {
            value = new SOfflineDataPreloadValue(id);
        } else {
            value = new SValue(id);
            if (control instanceof TextInput && ((TextInput) control).getDefaultValue() != null
                    && !((TextInput) control).getDefaultValue().contains("<")) {
                value.setTextValue(((TextInput) control).getDefaultValue());
                isDefault = true;
            } else if (control instanceof Label && ((Label) control).getText() != null) {
                value.setTextValue(((Label) control).getText());
            }
        }
        String field = fieldOf(control);
        if (item != null && field != null && item.getRawValues().get(field) != null) {
            value.setTextValue(item.getRawValues().get(field));
            isDefault = false;
        }
        value.setDefault(isDefault);
        return value;
    }

    private static String fieldOf(Control control) {
        if (control instanceof FormInput && ((FormInput) control).getFieldId() != null) {
            return ((FormInput) control).getFieldId().getId();
        }
        if (control instanceof Label && ((Label) control).getTextFieldId() != null) {
            return ((Label) control).getTextFieldId().getId();
        }
        return null;
    }
}
