package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

import java.util.List;

/**
 * Lays controls out on a page: each view is placed by its control's frame, scaled from the
 * config's canvas to the page's width, and its Constraints (see ControlsLayout) override the
 * frame where they are given.
 */
public class LayoutBuilder {

    public interface OnViewCreated {
        void onViewCreated(SView view);
    }

    /**
     * Puts the controls' views in the container (a new one when null); with wrapHeight the
     * container is as high as its views, else it also fills what its parent gives it.
     */
    public ViewGroup buildLayout(List<Control> controls, Context context, ViewGroup container, boolean wrapHeight,
                                 SViewFactory factory, OnViewCreated callback) {
        // Every page is scaled against the config's canvas width.
        ControlsLayout layout = new ControlsLayout(context, SnappiiApplication.getConfig().getCanvasSettings().getWidth(), wrapHeight);
        for (Control control : controls) {
            SView view = factory.createView(control, callback);
            // Controls the factory makes no view for are skipped, and the callback is not called
            // for them.
            if (view == null) {
                continue;
            }
            // Only SnappiiButton carries a frame and constraints. Other controls get neither, so
            // they stack under the previous view at full width.
            SnappiiButton button = control instanceof SnappiiButton ? (SnappiiButton) control : null;
            layout.addView((View) view, new ControlsLayout.LayoutParams(control.getControlId(),
                    button != null ? button.getFrame() : null, button != null ? button.getConstraints() : null));
            // Called after addView, so the view is already in the layout.
            callback.onViewCreated(view);
        }
        // With a null container, the caller must add the returned layout itself.
        if (container != null) {
            container.addView(layout);
        }
        return layout;
    }
}
