/*
 * Builds a one-page form from a parsed config with calculated number fields and a text input. It
 * wires a ControlValueFormulasManager to a cycle callback and a recalculation listener. It then
 * checks what recalculateAll reports, and what a later recalculation of one control's dependents
 * reports.
 */
package com.solrafen.snappii.formulas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.parsers.ConfigParser;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormulasManagerTest {

    /**
     * JSON for a NumberCalculatedField; <id> in its formula refers to another control's value.
     */
    private static String field(String id, String formula) {
        return "{\"controlType\":\"NumberCalculatedField\",\"controlId\":\"" + id + "\",\"formula\":\"" + formula + "\"}";
    }

    @Test
    public void cyclicFormulasAreLeftOutAndReportedWhileTheOthersRun() {
        // a and b depend on each other, c doubles the text input x (default 3), and d refers to a
        // control that doesn't exist. The config goes into the static field before values are
        // created from its controls.
        SnappiiApplication.config = ConfigParser.parse("{\"tabs\":[{\"tabType\":\"Form\",\"tabId\":\"f\",\"tabName\":\"f\",\"title\":\"F\","
                + "\"pages\":[{\"controls\":[" + field("a", "<b> + 1") + "," + field("b", "<a> + 1") + ","
                + "{\"controlType\":\"TextInput\",\"controlId\":\"x\",\"scrollable\":\"0\",\"default\":\"3\"},"
                + field("c", "<x> * 2") + "," + field("d", "<c> + <nosuch>") + "]}]}]}");
        List<Control> controls = SnappiiApplication.config.getTabs().get(0).getPages().get(0).getControls();
        SFormValue form = new SFormValue("f");
        for (Control control : controls) {
            form.addControlValue(SValueFactory.createControlValue(control, null));
        }
        List<String> cyclic = new ArrayList<>();
        Map<String, String> results = new HashMap<>();
        ControlValueFormulasManager manager = new ControlValueFormulasManager(controls, form, (formula, control) -> cyclic.add(formula));
        manager.setValueRecalculatedListener((id, value) -> results.put(id, value.getTextValue()));

        manager.recalculateAll();
        // The two-field cycle is reported once and neither member gets a result. c still becomes
        // 6, and d, with its unknown reference, becomes empty text.
        assertEquals(1, cyclic.size());
        assertNull(results.get("a"));
        assertNull(results.get("b"));
        assertEquals("6", results.get("c"));
        assertEquals("", results.get("d"));

        SValue x = form.getValueByControlId("x");
        x.setTextValue("5");
        // After x changes to 5, recalculating what depends on it gives c = 10.
        manager.recalculateDependentCalc(x, null);
        assertEquals("10", results.get("c"));
    }
}
