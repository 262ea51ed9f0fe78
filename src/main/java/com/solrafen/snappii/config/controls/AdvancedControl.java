package com.solrafen.snappii.config.controls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.parsers.ControlParser;
import com.solrafen.snappii.config.parsers.PagesParser;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.database.query.SelectDataQuery;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A control that shows the rows of a data source: each row in a cell laid out from the cell
 * controls, sorted as configured, with a detail screen, and add, edit, delete and share as the
 * user is allowed.
 */
public abstract class AdvancedControl extends SnappiiButton {
    private int dataSourceId;
    private List<SortOption> sortOptions = new ArrayList<>();
    private final ServerSearchOptions serverSearchOptions = new ServerSearchOptions();
    private List<Control> cellControls = new ArrayList<>();
    private int cellViewWidth;
    private int cellViewHeight;
    private int checkboxPosition;
    private boolean userHasAddPermission;
    private boolean userHasUpdatePermission;
    private boolean userHasDeletePermission;
    private boolean allowChangeToOwner;
    private String detailViewControlId;
    private String addFormId;
    private String updateFormId;
    private String emptyDataMessage;
    private List<String> shareOptions = new ArrayList<>();
    private int emailFormat;
    private String emailSuccessMessage;
    private String reportFileName;

    protected AdvancedControl() {
    }

    public AdvancedControl(SnappiiButton button) {
        super(button);
    }

    /**
     * Reads the keys all data-source controls share. Flags are "1" or true. The detail screen is
     * a control given whole ("detailView") or by its id ("detailViewId").
     */
    public void parseFromJson(JsonObject json, Gson gson, Config config) {
        dataSourceId = PagesParser.number(json, "dataSourceId");
        if (json.has("sortOptions")) {
            // Replaces the list whole when the key is present; otherwise it stays empty.
            sortOptions = gson.fromJson(json.get("sortOptions"), new TypeToken<List<SortOption>>() {
            }.getType());
        }
        if (json.has("cellControls")) {
            // Replaces the empty list only when the key is present.
            cellControls = PagesParser.parseControls(json.getAsJsonArray("cellControls"), gson, config);
        }
        cellViewWidth = PagesParser.number(json, "cellViewWidth");
        cellViewHeight = PagesParser.number(json, "cellViewHeight");
        checkboxPosition = PagesParser.number(json, "checkboxPosition");
        emailFormat = PagesParser.number(json, "emailFormat");
        userHasAddPermission = PagesParser.flag(json, "allowAdd");
        userHasUpdatePermission = PagesParser.flag(json, "allowEdit");
        userHasDeletePermission = PagesParser.flag(json, "allowDelete");
        allowChangeToOwner = PagesParser.flag(json, "allowChangeToOwner");
        // A whole "detailView" takes precedence over "detailViewId" when both are given. Only the
        // parsed control's id is kept.
        detailViewControlId = json.has("detailView")
                ? ControlParser.parse(json.getAsJsonObject("detailView"), gson, config).getControlId() : PagesParser.text(json, "detailViewId");
        addFormId = PagesParser.text(json, "addFormId");
        updateFormId = PagesParser.text(json, "editFormId");
        emptyDataMessage = PagesParser.text(json, "emptyDataMessage");
        emailSuccessMessage = PagesParser.text(json, "emailSuccessMessage");
        reportFileName = PagesParser.text(json, "reportFileName");
        // Added to the list made with the object; each element must be a JSON string.
        if (json.has("shareOptions")) {
            for (JsonElement option : json.getAsJsonArray("shareOptions")) {
                shareOptions.add(option.getAsString());
            }
        }
    }

    /**
     * A cell's label showing a field of the row, in the theme's text colour.
     */
    protected Label fieldLabel(Config config, String fieldId, SnappiiFrame frame) {
        Label label = new Label();
        // The id is the control's id, a dash and the field, e.g. "list1-price", so each field gets
        // its own label id.
        label.setControlId(getControlId() + "-" + fieldId);
        label.setTextFieldId(FieldId.fromString(fieldId));
        // Fixed at 16, whatever the theme.
        label.setFontSize(16);
        label.setColor(config.getAppTheme().getForegroundColor());
        label.setFrame(frame);
        return label;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public List<SortOption> getSortOptions() {
        return sortOptions;
    }

    public ServerSearchOptions getServerSearchOptions() {
        return serverSearchOptions;
    }

    /**
     * The query for a search of the rows: the given query, where some field of the data source
     * contains the text; a blank text leaves it unchanged.
     */
    public SelectDataQuery getSimpleSearchQuery(String text, SelectDataQuery query) {
        // isBlank covers null, empty and whitespace-only text.
        if (StringUtils.isBlank(text)) {
            return query;
        }
        List<WhereItem> whereItems = new ArrayList<>();
        // The brackets group the OR terms, so the query's own terms stay joined by AND. With
        // fields a and b: (a CONTAINS t OR b CONTAINS t) AND the rest.
        whereItems.add(SelectDataQuery.makeBracket(AdvancedSearchCondition.LEFT_BRACKET, "AND"));
        // Searches every field of the data source, which must be in the config under
        // getDataSourceId.
        for (String fieldId : SnappiiApplication.getConfig().getDataSourceById(getDataSourceId()).getFields().keySet()) {
            // The text is trimmed, and CONTAINS ignores case.
            whereItems.add(new WhereItem(new DataField(fieldId), AdvancedSearchCondition.CONTAINS, text.trim(), "OR"));
        }
        whereItems.add(SelectDataQuery.makeBracket(AdvancedSearchCondition.RIGHT_BRACKET, "AND"));
        // The search group goes before the query's own terms.
        whereItems.addAll(query.getWhereItems());
        // The given query is changed in place and also returned.
        query.setWhereItems(whereItems);
        return query;
    }

    /**
     * Adds the control's own filter to a query of its rows; most controls have none.
     */
    public void assignSearchFilter(SelectDataQuery query) {
    }

    public List<Control> getCellControls() {
        return cellControls;
    }

    public int getCellViewWidth() {
        return cellViewWidth;
    }

    public int getCellViewHeight() {
        return cellViewHeight;
    }

    /**
     * 1 puts the selection checkbox at the cell's right, else at its left.
     */
    public int getCheckboxPosition() {
        return checkboxPosition;
    }

    public boolean isUserHasAddPermission() {
        return userHasAddPermission;
    }

    public boolean isUserHasUpdatePermission() {
        return userHasUpdatePermission;
    }

    public boolean isUserHasDeletePermission() {
        return userHasDeletePermission;
    }

    /**
     * True when the user may edit and delete the rows he added, whatever the permissions say.
     */
    public boolean isAllowChangeToOwner() {
        return allowChangeToOwner;
    }

    public String getDetailViewControlId() {
        return detailViewControlId;
    }

    public String getAddFormId() {
        return addFormId;
    }

    public String getUpdateFormId() {
        return updateFormId;
    }

    public boolean isCustomAddForm() {
        // Any non-null id counts as custom, even empty text.
        return addFormId != null;
    }

    public boolean isCustomUpdateForm() {
        return updateFormId != null;
    }

    public String getEmptyDataMessage() {
        return emptyDataMessage;
    }

    /**
     * How checked rows are shared: "email" (a mail with the PDF) or "view" (the PDF in a viewer).
     */
    public List<String> getShareOptions() {
        return shareOptions;
    }

    /**
     * 0: the server makes the rows' PDF and the app downloads it; else the server mails it.
     */
    public int getEmailFormat() {
        return emailFormat;
    }

    public String getEmailSuccessMessage() {
        return emailSuccessMessage;
    }

    public String getReportFileName() {
        return reportFileName;
    }
}
