/*
 * Maps datasource rows to calendar event items and back again. An instance reads the title,
 * description, start and end field ids from a calendar control. transform turns a row into an
 * EventItem whose id is the row's primary key. The static helpers find a row, or its index, for an
 * event by that key, and build start and end filter conditions on the control's time fields.
 */
package com.solrafen.snappii.ui.view.calendar;

import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.values.SValue;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EventItemTransformer {

  /**
   * Passed to DateTimeUtils when times are parsed, and set as the field type of the filter fields.
   */
  private String dataFieldType = "datetime";

  private final String titleField;
  private final String descField;
  private final String startTimeField;
  private final String endTimeField;

  public EventItemTransformer(CalendarButton control) {
    super();
    this.titleField = control.getEventTitleFieldId();
    this.descField = control.getEventDescFieldId();
    this.startTimeField = control.getEventStartFieldId();
    this.endTimeField = control.getEventEndFieldId();
    if (control instanceof FramedCaledarButton) {
      // A framed calendar's transformer reads its fields as dates.
      dataFieldType = "date";
    }
  }

  /**
   * Returns null when the primary key, start time or end time is blank. The row must hold a value
   * for each field id read here; only a null description field id is allowed, and it gives an
   * empty description.
   */
  public EventItem transform(DatasourceItem datasourceItem) {
    String key = datasourceItem.getPrimaryKey();
    if (StringUtils.isNotBlank(key)) {
      Map<String, SValue> values = datasourceItem.getValues();
      String title = values.get(titleField).getTextValue();
      String desc = "";
      if (descField != null) {
        desc = values.get(descField).getTextValue();
      }
      String startTime = values.get(startTimeField).getTextValue();
      String endTime = values.get(endTimeField).getTextValue();
      if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)) {
        long startTimestamp = DateTimeUtils.localStringToDate(startTime, dataFieldType).getTime();
        long stopTimestamp = DateTimeUtils.localStringToDate(endTime, dataFieldType).getTime();
        EventItem event = new EventItem(title, desc, startTimestamp, stopTimestamp);
        // The key must be a decimal integer, since Integer.parseInt throws NumberFormatException
        // otherwise; key "42" gives event id 42.
        event.setId(Integer.parseInt(key));
        return event;
      }
    }
    return null;
  }

  public static boolean isSameKey(DatasourceItem dsItem, EventItem event) {
    // Keys are compared as decimal text, so a key written "042" never matches id 42.
    return dsItem != null && event != null && Long.toString(event.getId()).equals(dsItem.getPrimaryKey());
  }

  /**
   * Linear scan that returns the first matching row, or null.
   */
  public static DatasourceItem findItem(EventItem event, DataSourceDataProvider dataProvider) {
    for (DatasourceItem item : dataProvider.getItems()) {
      if (isSameKey(item, event)) {
        return item;
      }
    }
    return null;
  }

  public static int findPosition(EventItem event, DataSourceDataProvider dataProvider) {
    List<DatasourceItem> items = dataProvider.getItems();
    final int size = items.size();
    for (int i = 0; i < size; i++) {
      if (isSameKey(items.get(i), event)) {
        return i;
      }
    }
    // -1 when no row matches.
    return -1;
  }

  public static WhereItem getStartWhereItem(CalendarButton calendarControl, Calendar startTime) {
    EventItemTransformer transformer = new EventItemTransformer(calendarControl);
    DataField dataField = new DataField();
    dataField.setId(transformer.startTimeField);
    dataField.setName(transformer.startTimeField);
    dataField.setFieldType(transformer.dataFieldType);
    // The start is formatted as a UTC datetime whatever the control's field type. The condition
    // keeps rows whose start field is on or after it, joined with AND.
    String utcValue = DateTimeUtils.formatLocalDateTimeToUTC(DataType.DATETIME, startTime.getTime());
    return new WhereItem(dataField, AdvancedSearchCondition.GREATER_OR_EQUAL, utcValue, "AND");
  }

  public static WhereItem getStopWhereItem(CalendarButton calendarControl, Calendar endTime) {
    EventItemTransformer transformer = new EventItemTransformer(calendarControl);
    DataField dataField = new DataField();
    dataField.setId(transformer.endTimeField);
    dataField.setName(transformer.endTimeField);
    dataField.setFieldType(transformer.dataFieldType);
    // Mirrors the start condition: it keeps rows whose end field is on or before the given end.
    String utcValue = DateTimeUtils.formatLocalDateTimeToUTC(DataType.DATETIME, endTime.getTime());
    return new WhereItem(dataField, AdvancedSearchCondition.LESS_OR_EQUAL, utcValue, "AND");
  }

}
