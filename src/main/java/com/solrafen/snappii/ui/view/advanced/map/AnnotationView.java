package com.solrafen.snappii.ui.view.advanced.map;

import android.view.View;
import android.view.ViewGroup;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A marker's popup: the map control's cell controls laid out in a card, showing a row's values,
 * with a pointer to the marker.
 */
public class AnnotationView {
    private final View view;
    /**
     * Control id to the view built for it; setValues fills them by this key.
     */
    private final Map<String, SView> views = new HashMap<>();

    public AnnotationView(View view, List<Control> cellControls) {
        this.view = view;
        // Builds the cell controls into annotation_content and records each created view under its
        // control id.
        SnappiiApplication.getInstance().getAppModule().getLayoutBuilder().buildLayout(cellControls, view.getContext(),
                (ViewGroup) view.findViewById(R.id.annotation_content), true,
                new SViewFactory(view.getContext(), NewSnappiiRequestor.getSharedInstance()), created -> views.put(created.getControlId(), created));
    }

    public View getView() {
        return view;
    }

    /**
     * 1: the popup is under the marker, pointing up at it; 2: over it, pointing down.
     */
    public void setOrientation(int orientation) {
        // Any other value hides both pointers.
        view.findViewById(R.id.annotation_pointer_up).setVisibility(orientation == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.annotation_pointer_down).setVisibility(orientation == 2 ? View.VISIBLE : View.GONE);
    }

    public void setValues(SFormValue value) {
        for (Map.Entry<String, SView> shown : views.entrySet()) {
            SValue controlValue = value.getValueByControlId(shown.getKey());
            // Controls missing from the value keep what they showed before.
            if (controlValue != null) {
                shown.getValue().setValue(controlValue);
            }
        }
    }
}
