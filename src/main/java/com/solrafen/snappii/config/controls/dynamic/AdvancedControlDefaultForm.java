/*
 * Builds a full-screen, one-page data-entry form from the data source that an advanced control
 * points to. The first getControl(config) call walks that data source's fields and, for each
 * visible field without a relation, creates or reuses a label and an input control chosen by the
 * field type. New controls are registered in the config's control map. The resulting list backs
 * getPages and getControlByControlId. The form action is built lazily on the first getActions or
 * getDataSourceAction call. Each generated control gets both an absolute frame and constraints
 * that chain it vertically below the previous control.
 */
package com.solrafen.snappii.config.controls.dynamic;

import android.widget.ImageView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedControlAction;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the dynamic control and the form it yields, because getControl returns this
 * instance.
 */
public class AdvancedControlDefaultForm extends BaseDynamicUniversalForm implements DynamicControl  {

    /**
     * Added as a gap below each newly built input, and used negated as the width constraint
     * constant so inputs span the parent width minus 10.
     */
    private static final int OFFSET = 10;
    /**
     * Frame height for text, boolean and datetime inputs; location, image, audio, video and
     * photoset inputs use 104 instead.
     */
    private static final int FIELD_HEIGHT = 26;
    private static final int LABEL_HEIGHT = 16;
    /**
     * Gap added after each new label frame, so the label step is 16 + 1 = 17.
     */
    private static final int LABEL_OFFSET = 1;
    /**
     * Stays null until initDataSourceAction runs from getActions or getDataSourceAction.
     */
    private FormAction action;
    /**
     * Null until the first getControl call, then holds the generated labels and inputs in field
     * order.
     */
    private List<Control> controls;
    private SnappiiFrame frame;
    private String controlId;
    /**
     * Excluded from serialization, so it must be set again before getDataSourceId or
     * initDataSourceAction run, since both dereference it.
     */
    private transient AdvancedControl advancedControl;
    private DataSourceEnums.SubmissionType submissionType;
    private List<Constraint> constraints;

    /**
     * The constraints are taken from the advanced control once, here; init then gives the form a
     * zero-size frame.
     */
    public AdvancedControlDefaultForm(AdvancedControl advancedControl, DataSourceEnums.SubmissionType submissionType, String controlId) {
        this.advancedControl = advancedControl;
        this.submissionType = submissionType;
        this.controlId = controlId;
        this.constraints = advancedControl.getConstraints();
        init();
    }

    /**
     * Does not call init, so frame, action, controls and advancedControl all keep their default
     * null values.
     */
    public AdvancedControlDefaultForm() {
    }

    private void init() {
        frame = new SnappiiFrame(0, 0, 0, 0);

    }

    private void initDataSourceAction() {
        // Only an ADD submission type selects AdvancedControlAction.ADD; any other value, null
        // included, passes the literal 2.
        action = AdvancedControlAction.from(advancedControl, submissionType == DataSourceEnums.SubmissionType.ADD ? AdvancedControlAction.ADD : 2);
    }

    @Override
    public SnappiiFrame getFrame() {
        return frame;
    }

    @Override
    public List<SnappiiPage> getPages() {
        // Builds a new page on each call, wrapping the current controls list rather than a
        // snapshot, with the title from getTitle.
        return Collections.singletonList(new SnappiiPage(getTitle(), controls));
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public boolean isShowSubmitButton() {
        return true;
    }

    @Override
    public boolean isShowClearButton() {
        return true;
    }

    @Override
    public int getSubmitButtonType() {
        return 32;
    }

    @Override
    public Control getControlByControlId(String controlId) {
        // The null check covers calls made before getControl has generated the list; controlId
        // must be non-null because equals is called on it.
        List<Control> controls = this.controls;
        if (controls == null) {
            return null;
        }
        // Locks on the list object itself while scanning, and returns the first control whose id
        // matches, or null if none does.
        synchronized (controls) {
            Control found = null;
            for (Control control : this.controls) {
                if (controlId.equals(control.getControlId())) {
                    found = control;
                }
                if (found != null) {
                    break;
                }
            }
            return found;
        }
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    @Override
    public Control getControl(Config config) {
        // Generation happens only once, so later calls with a different config reuse the list
        // built from the first one.
        if (controls == null) {
            controls = generateControls(config);
        }
        return this;
    }

    @Override
    public List<FormAction> getActions() {
        // Lazily creates the single action that is wrapped in the returned one-element list.
        if (action == null) {
            initDataSourceAction();
        }
        return Collections.singletonList(action);
    }

    @Override
    public FormAction getDataSourceAction() {
        if (action == null) {
            initDataSourceAction();
        }
        return action;
    }

    @Override
    public UniversalForm.ActionAfterSubmit getActionAfterSubmit() {
        return UniversalForm.ActionAfterSubmit.CLOSE;
    }

    private List<Control> generateControls(Config config) {
        // The data source must exist in the config, since its fields are read without a null
        // check; the map's iteration order sets the vertical order of the fields.
        DataSource dataSource = config.getDataSourceById(getDataSourceId());
        Map<String, DataField> dataFields = dataSource.getFields();
        List<Control> controlList = new ArrayList<>();
        // Fields in this list are skipped below, so relation fields get no label or input here.
        List<String> fieldsId = RelationshipUtils.getFieldsWithRelations(dataSource);
        // left stays at 5 and is passed as the second frame argument for every control. labelTop,
        // then top, is passed first and is the value that advances from field to field.
        double left = 5;
        int offset = 5;
        double labelTop = left;
        String prevControlId = "parent";
        // Leaves a 5-unit margin on each side: a canvas width of 320 gives 320 - 10 = 310.
        int width = (int) (config.getCanvasSettings().getWidth() - offset * 2);


        for (Map.Entry<String, DataField> entry : dataFields.entrySet()) {
            DataField dataField = entry.getValue();
            // Hidden fields and relation fields produce neither a control nor any layout advance.
            if (dataField.isHidden() || fieldsId.contains(dataField.getId())) {
                continue;
            }

            // Ids are built from the form id and field id; form "f1" with field "7" gives
            // "f1-7-label" and "f1-7-input", so a second generation against the same config finds
            // and reuses them.
            String controlId = this.getControlId() + "-" + dataField.getId();

            String labelId = controlId + "-label";
            // Whatever is registered under the label id is cast to SnappiiButton, so a control of
            // another type there throws ClassCastException.
            SnappiiButton label = (SnappiiButton) config.getControlById(labelId);
            if (label == null) {
                label = new SnappiiButton();
                label.setControlId(labelId);
                // The frame and the 17-unit advance apply only to newly created labels; a reused
                // label keeps its own frame and moves nothing.
                label.setFrame(new SnappiiFrame(labelTop, left, width, LABEL_HEIGHT));
                labelTop += LABEL_HEIGHT + LABEL_OFFSET;
                List<Constraint> constraints = new ArrayList<>();
                constraints.add((new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1)));
                // The first label pins 5 below the parent's top; each later label pins 8 below the
                // bottom of the previously built control.
                constraints.add((new Constraint(Constraint.ConstraintType.TOP, prevControlId, prevControlId.equals("parent")?Constraint.BindedProperty.TOP:Constraint.BindedProperty.BOTTOM, prevControlId.equals("parent")?5 :8, 1)));
                constraints.add((new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1)));
                constraints.add((new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1)));
                label.setConstraints(constraints);
                // The Label is built from the configured button and replaces it in label, so the
                // Label is what gets registered and listed.
                Label text = new Label(label);
                label = text;
                text.setText(dataField.getName());
                text.setTextAlignment("left");
                text.setFontSize(config.getInitTextSize());
                text.setColor(SnappiiApplication.getAppTheme().getForegroundColor());
                config.addControlToControlMap(label);
            }
            controlList.add(label);
            // an already existing input leaves the next label anchored to this label
            prevControlId = labelId;

            String inputId = controlId + "-input";
            // As with the label, an input already registered under this id is reused as is, and no
            // frame, constraint or position update is made.
            SnappiiButton controlInput = (SnappiiButton) config.getControlById(inputId);
            if (controlInput == null) {
                // Starts at labelTop, which already includes the step past this field's label when
                // that label was new.
                double top = labelTop;
                int fieldHeight;
                // Field types are checked in order; anything unmatched, numeric included, falls
                // through to a TextInput.
                String fieldType = dataField.getFieldType();
                if ("location".equals(fieldType)) {
                    controlInput = new LocationInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add((new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1)));
                    // labelId always ends in "-label", so it never equals "parent" and the input
                    // always pins 13 below its label's bottom; the same holds for every branch
                    // below.
                    constraints.add((new Constraint(Constraint.ConstraintType.TOP, labelId, labelId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelId.equals("parent") ? 5 : 13, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1)));
                    // Media and location inputs get a fixed 104-unit height constraint, while
                    // text, boolean and datetime inputs size to their content.
                    constraints.add((new Constraint(Constraint.ConstraintType.HEIGHT, null, null, 104, 1)));
                    controlInput.setConstraints(constraints);

                    LocationInput locationInput = (LocationInput)controlInput;
                    fieldHeight = 104;
                    locationInput.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                    locationInput.setLocationFieldId(FieldId.fromDataField(dataField));
                } else if ("boolean".equals(fieldType)) {
                    controlInput = new BooleanInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add((new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.TOP, labelId, labelId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelId.equals("parent") ? 5 : 13, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1)));
                    controlInput.setConstraints(constraints);

                    BooleanInput booleanInput = (BooleanInput)controlInput;
                    fieldHeight = FIELD_HEIGHT;
                    // Shows ON/OFF to the user while storing the strings "true" and "false".
                    booleanInput.setYesLabel("ON");
                    booleanInput.setNoLabel("OFF");
                    booleanInput.setYesValue(String.valueOf(true));
                    booleanInput.setNoValue(String.valueOf(false));
                    booleanInput.setFieldId(FieldId.fromDataField(dataField));
                } else if ("image".equals(fieldType)) {
                    controlInput = new PhotoInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add((new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.TOP, labelId, labelId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelId.equals("parent") ? 5 : 13, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.HEIGHT, null, null, 104, 1)));
                    controlInput.setConstraints(constraints);

                    PhotoInput photoInput = (PhotoInput) controlInput;
                    fieldHeight = 104;
                    photoInput.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                    photoInput.setFieldId(FieldId.fromDataField(dataField));
                    photoInput.setAllowedActions(3);
                    photoInput.setAllowMemos(true);
                } else if ("audio".equals(fieldType)) {
                    controlInput = new AudioInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add((new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.TOP, labelId, labelId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelId.equals("parent") ? 5 : 13, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.HEIGHT, null, null, 104, 1)));
                    controlInput.setConstraints(constraints);

                    AudioInput audioInput = (AudioInput) controlInput;
                    fieldHeight = 104;
                    audioInput.setFieldId(FieldId.fromDataField(dataField));
                } else if ("video".equals(fieldType)) {
                    controlInput = new VideoInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add((new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.TOP, labelId, labelId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelId.equals("parent") ? 5 : 13, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.HEIGHT, null, null, 104, 1)));
                    controlInput.setConstraints(constraints);

                    VideoInput videoInput = (VideoInput) controlInput;
                    fieldHeight = 104;
                    videoInput.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
                    videoInput.setFieldId(FieldId.fromDataField(dataField));
                } else if (DateTimeUtils.isDateDataField(fieldType)) {
                    controlInput = new DatetimeInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add((new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.TOP, labelId, labelId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelId.equals("parent") ? 5 : 13, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1)));
                    controlInput.setConstraints(constraints);

                    DatetimeInput datetimeInput = (DatetimeInput) controlInput;
                    fieldHeight = FIELD_HEIGHT;
                    // The picker format is derived from the field type string, so each date-like
                    // field type gets its own format.
                    datetimeInput.setFormat(DateTimeUtils.convertDataFieldTypeToDateType(fieldType));
                    datetimeInput.setFieldId(FieldId.fromDataField(dataField));
                } else if ("photoset".equals(fieldType)) {
                    controlInput = new MultiplePhotoInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add((new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.TOP, labelId, labelId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelId.equals("parent") ? 5 : 13, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.HEIGHT, null, null, 104, 1)));
                    controlInput.setConstraints(constraints);

                    MultiplePhotoInput multiplePhotoInput = (MultiplePhotoInput) controlInput;
                    fieldHeight = 104;
                    multiplePhotoInput.setFieldId(FieldId.fromDataField(dataField));
                    multiplePhotoInput.setAllowedActions(3);
                    multiplePhotoInput.setPermissions(14);
                    multiplePhotoInput.setAllowMemos(true);
                } else {
                    controlInput = new TextInput();
                    List<Constraint> constraints = new ArrayList<>();
                    constraints.add((new Constraint(Constraint.ConstraintType.LEFT, "parent", Constraint.BindedProperty.LEFT, 5, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.TOP, labelId, labelId.equals("parent") ? Constraint.BindedProperty.TOP : Constraint.BindedProperty.BOTTOM, labelId.equals("parent") ? 5 : 13, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.WIDTH, "parent", Constraint.BindedProperty.WIDTH, -OFFSET, 1)));
                    constraints.add((new Constraint(Constraint.ConstraintType.HEIGHT, "content", null, 0, 1)));
                    controlInput.setConstraints(constraints);

                    fieldHeight = FIELD_HEIGHT;
                    TextInput textInput = (TextInput)controlInput;
                    textInput.setFieldId(FieldId.fromDataField(dataField));
                    // Starts empty; only numeric fields switch the data type to NUMBER, and every
                    // other unmatched type stays plain text.
                    textInput.setDefaultValue("");
                    if ("numeric".equals(fieldType)) {
                        textInput.setDataType(DataType.NUMBER);
                    }
                }
                // Traced for a first text field: the label frame sits at 5 and labelTop becomes
                // 22, the input is at 22 with height 26, and top becomes 22 + 26 + 10 = 58. An
                // image field would move top to 22 + 104 + 10 = 136.
                controlInput.setFrame(new SnappiiFrame(top, left, width, fieldHeight));
                controlInput.setControlId(inputId);
                config.addControlToControlMap(controlInput);
                top += fieldHeight + OFFSET;
                // The next label's frame starts where this input's spacing ends.
                labelTop = top;
                // Makes the next new label anchor its top constraint to this input rather than to
                // this label.
                prevControlId = inputId;
            }
            // Each visible field adds its label and then its input, whether reused or new.
            controlList.add(controlInput);
        }
        return controlList;
    }

    private int getDataSourceId() {
        // Throws if advancedControl is null, as it is after the no-arg constructor.
        return advancedControl.getDataSourceId();
    }

    @Override
    public int getControlViewType() {
        // Always reports view type 1, whatever the fields or the submission type.
        return 1;
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        // No server-side filter is supplied for update actions.
        return null;
    }

    @Override
    public ButtonTheme getTheme() {
        // Returns null, so no button theme is supplied by this form.
        return null;
    }
}
