package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ContainerControl;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a form's radio buttons in their groups: one chosen button a group, and the group's value
 * (the value of the RadioGroup control whose id is the group id) is the chosen button's value.
 */
public class RadioInputManager {
    private final SFormValue formValue;

    public RadioInputManager(SFormValue formValue) {
        this.formValue = formValue;
    }

    private static RadioInput radioOf(SValue value) {
        // This is null for a value whose control isn't a RadioInput, including a control that
        // isn't found.
        Control control = SnappiiApplication.getConfig().getControlById(value.getControlId());
        return control instanceof RadioInput ? (RadioInput) control : null;
    }

    /**
     * Keeps the order of values.
     */
    private List<SRadioInputValue> radiosOf(String groupId, List<SValue> values) {
        List<SRadioInputValue> radios = new ArrayList<>();
        for (SValue value : values) {
            RadioInput radio = value instanceof SRadioInputValue ? radioOf(value) : null;
            if (radio != null && radio.getGroupId().equals(groupId)) {
                radios.add((SRadioInputValue) value);
            }
        }
        return radios;
    }

    /**
     * Leaves one chosen button in each group: the first one.
     */
    public void updateValues() {
        // The first chosen button in form order stays chosen, and later ones in its group are
        // un-chosen.
        List<String> groupsWithChoice = new ArrayList<>();
        for (SValue value : formValue.getValues()) {
            RadioInput radio = value instanceof SRadioInputValue ? radioOf(value) : null;
            if (radio != null && ((SRadioInputValue) value).isChecked()) {
                if (groupsWithChoice.contains(radio.getGroupId())) {
                    ((SRadioInputValue) value).setChecked(false);
                } else {
                    groupsWithChoice.add(radio.getGroupId());
                }
            }
        }
    }

    /**
     * Gives each group the value of its chosen button, or none.
     */
    public void updateGroupsValue() {
        // Each value is tried as a group id. Values with no buttons in their group are left
        // untouched.
        for (SValue group : formValue.getValues()) {
            String chosen = "";
            for (SRadioInputValue radio : radiosOf(group.getControlId(), formValue.getValues())) {
                // If several buttons are chosen, the last one in form order gives the value.
                if (radio.isChecked()) {
                    chosen = radioOf(radio).getValue();
                }
            }
            // A group with no chosen button gets the empty string.
            if (!radiosOf(group.getControlId(), formValue.getValues()).isEmpty()) {
                group.setTextValue(chosen);
            }
        }
    }

    /**
     * A hidden button can't stay chosen.
     */
    public void enableRadioGroup(String groupId, List<SValue> values) {
        for (SRadioInputValue radio : radiosOf(groupId, values)) {
            // Visible buttons keep their state.
            if (!radio.isVisible() && radio.isChecked()) {
                radio.setChecked(false);
            }
        }
        updateGroupsValue();
    }

    public List<Control> getAllRadioInputs(List<SnappiiPage> pages) {
        List<Control> radios = new ArrayList<>();
        for (SnappiiPage page : pages) {
            for (Control control : page.getControls()) {
                if (control instanceof RadioInput) {
                    radios.add(control);
                } else if (control instanceof ContainerControl) {
                    // Buttons inside containers are found through their pages, at any depth.
                    radios.addAll(getAllRadioInputs(control.getPages()));
                }
            }
        }
        return radios;
    }

    /**
     * A button was chosen: the others of its group are un-chosen, and the group's value is given
     * back to be passed on; null when nothing changed.
     */
    @SuppressWarnings("unchecked")
    public SValue onValueUpdated(SRadioInputValue updated, List<SView> views) {
        RadioInput radio = radioOf(updated);
        // Un-choosing a button changes nothing here, and no group value is returned.
        if (radio == null || !updated.isChecked()) {
            return null;
        }
        formValue.addControlValue(updated);
        for (SRadioInputValue other : radiosOf(radio.getGroupId(), formValue.getValues())) {
            // Compares by identity, so only the updated object itself is skipped.
            if (other != updated && other.isChecked()) {
                other.setChecked(false);
                for (SView view : views) {
                    // Every view showing an un-chosen button is refreshed.
                    if (other.getControlId().equals(view.getControlId())) {
                        view.setValue(other);
                    }
                }
            }
        }
        updateGroupsValue();
        // This is null when the form holds no value for the group id.
        return formValue.getValueByControlId(radio.getGroupId());
    }
}
