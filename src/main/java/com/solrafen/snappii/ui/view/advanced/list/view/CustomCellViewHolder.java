/*
 * Builds a list cell once from the configured cell controls, then refills it with each row's data
 * and runs that row's formulas. The views map links control ids to the widgets made in build().
 * setValues, performCalculations and the value listeners all find widgets through it. setValues
 * stores the row's item and formValue. performCalculations then computes on that formValue, and
 * setState uses the item for permission checks, so setValues is expected to run first on each
 * bind. Clicks on the cell, the overlay buttons and the control buttons all go to the inherited
 * listener, which is checked for null at click time.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SAddToFavoritesButtonView;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.SDataUploadInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class CustomCellViewHolder extends CellViewHolder {

    public SFormValue formValue;
    /**
     * Filled once by the layout builder callback in build() and keyed by control id. A lookup for
     * an id with no widget returns null, and every caller skips it.
     */
    public Map<String, SView> views = new HashMap<>();

    private CellViewState state;
    private DatasourceItem item;

    private List<Control> cellControls;
    private SViewFactory viewFactory;
    private FrameLayout cellLayout;

    private OverlayItemView overlay;
    private CheckBox overlayCheckbox;
    /**
     * Shared by every holder from the same factory. Each performCalculations call builds a new
     * manager from it, so rows never share formula state.
     */
    private ControlValueFormulasManager formulasManagerPrototype;

    public CustomCellViewHolder(SViewFactory sViewFactory, List<Control> cellControls, CellViewBackgroundProvider backgroundProvider, ControlValueFormulasManager formulasManagerPrototype,  View itemView) {
        super(backgroundProvider, itemView);
        this.viewFactory = sViewFactory;
        this.cellControls = cellControls;
        this.formulasManagerPrototype = formulasManagerPrototype;
        // findViews must run before build, because build wires listeners on overlay and
        // overlayCheckbox.
        findViews();
        build();
    }

    private void findViews() {
        overlay = itemView.findViewById(R.id.overlay);
        overlayCheckbox = overlay.findViewById(R.id.checkbox);
        cellLayout = itemView.findViewById(R.id.cell_layout);
    }

    protected void build() {
        cellLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        LayoutBuilder layoutBuilder = SnappiiApplication.getInstance().getAppModule().getLayoutBuilder();
        // The layout is built only here, in the constructor. Each SView it creates is registered
        // in views under its control id, which is how later binds reach it.
        ViewGroup layout = layoutBuilder.buildLayout(cellControls, itemView.getContext(), null, true, viewFactory, sView -> views.put(sView.getControlId(), sView));
        // The built layout takes the place of the cell_layout view found in findViews.
        ViewUtils.replaceView(cellLayout, layout);
        itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(CustomCellViewHolder.this);
            }
        });
        overlayCheckbox.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCheckChanged(CustomCellViewHolder.this, overlayCheckbox.isChecked());
            }
        });
        // A tap anywhere on the overlay is turned into a checkbox click. That toggles the checkbox
        // and fires onCheckChanged through the checkbox listener above.
        overlay.setOnClickListener(view -> overlayCheckbox.performClick());
    }

    @Override
    public void setValues(SFormValue value, int position) {
        // The item is kept because the SAddToFavoritesButtonView binding below, setState's
        // permission checks and onSButtonClick all read it.
        item = value.getDatasourceItem();
        Drawable background = backgroundProvider.getBackground(position);
        ViewUtils.setBackgroundDrawable(itemView, background);
        formValue = value;
        // Walks the configured controls in order, not the map. A control that produced no widget
        // is skipped entirely.
        for (Control cellControl : cellControls) {
            SView sView = views.get(cellControl.getControlId());
            if (sView != null) {
                // If no value can be made from the item, only an error is logged. The widget is
                // not updated and formValue gets no entry for this control.
                SValue sValue = SValueFactory.createControlValue(cellControl, item);
                if (sValue == null) {
                    Timber.e("Datasource value for " + cellControl.getControlId() + " is null");
                } else {
                    sView.setValue(sValue);
                    // The same value object goes to both the widget and formValue, so formulas and
                    // button clicks see what the cell shows.
                    value.addControlValue(sValue);
                }
                // Button-like views report clicks to this holder, which handles them in
                // onSButtonClick.
                if (sView instanceof SClickable) {
                    ((SClickable) sView).setSButtonClickListener(this);
                }
                if (sView instanceof SAddToFavoritesButtonView) {
                    ((SAddToFavoritesButtonView) sView).setDatasourceItem(item);
                }

                ((View) sView).setTag(-1, position);
                // A new listener is attached on every bind, so edits made in the widget are copied
                // into the current row's formValue.
                sView.setSViewListener(new CellViewSViewListener(this));
            }
        }
        // Refresh runs in a second pass, only after every control has received its value. Controls
        // configured as server-filtered are skipped.
        for (SView sView : views.values()) {
            if (sView instanceof Refreshable) {
                refreshRefreshableView(sView.getControlId(), (Refreshable) sView);
            }
        }

    }

    @Override
    public void performCalculations(String defaultOrAll) {
        // A fresh manager per call binds the shared prototype to this row's formValue.
        ControlValueFormulasManager manager = new ControlValueFormulasManager(formulasManagerPrototype, formValue);
        manager.setKey(defaultOrAll);
        // Refreshable widgets are refreshed rather than given the recalculated value. All other
        // widgets receive the value directly.
        manager.setValueRecalculatedListener((controlId, controlValue) -> {
            SView sView = views.get(controlId);
            if (sView instanceof Refreshable) {
                refreshRefreshableView(controlId, (Refreshable) sView);
            } else if (sView != null) {
                sView.setValue(controlValue);
            }
        });
        manager.setEnableRecalculatedListener((controlId, isEnable) -> {
            SView sView = views.get(controlId);
            if (sView != null) {
                sView.setViewEnabled(isEnable);
            }
        });
        manager.setShowRecalculatedListener((controlId, isVisible) -> {
            SView sView = views.get(controlId);
            if (sView != null) {
                sView.setVisible(isVisible);
            }
        });
        // Only data upload widgets react. The control's config is cast to FileUploadInput to map
        // the formula field to its field id, and the text result is stored under that id.
        manager.setItemListValueRecalculatedListener((controlId, itemListFormulasField, controlValue) -> {
            SView sView = views.get(controlId);
            if (sView instanceof SDataUploadInputView) {
                SDataUploadInputView dataUploadView = (SDataUploadInputView) sView;
                FileUploadInput config = (FileUploadInput) SnappiiApplication.getConfig().getControlById(controlId);
                String fieldId = config.getFieldIdByFormulaField(itemListFormulasField);
                dataUploadView.getValue().setFormulasFields(fieldId, controlValue.getTextValue());
            }
        });
        // Unlike the value listener, this one always sets the value and then also refreshes
        // Refreshable widgets, without the server-filtered check.
        manager.setDefaultValueRecalculatedListener((controlId, controlValue) -> {
            SView sView = views.get(controlId);
            if (sView != null) {
                sView.setValue(controlValue);
            }
            if (sView instanceof Refreshable) {
                ((Refreshable) sView).refresh();
            }
        });
        // Every listener is registered before recalculation starts, so all callbacks from
        // recalculateAll reach the widgets.
        manager.recalculateAll();
    }

    private void refreshRefreshableView(String controlId, Refreshable refreshableView) {
        Control controlById = SnappiiApplication.getConfig().getControlById(controlId);
        // server-filtered controls are not refreshed here
        if (!(controlById instanceof ServerFilteredControl)) {
            refreshableView.refresh();
        }
    }

    @Override
    public void setState(CellViewState state, boolean isCheck, CellViewAdapter.EditPermissions editPermissions) {
        this.state = state;
        // A null or NONE state hides the overlay and returns early. The checkbox and buttons keep
        // whatever setup an earlier bind gave them.
        if (state == null || state.equals(CellViewState.NONE)) {
            overlay.setVisibility(View.GONE);
            return;
        }
        // This is the same checkbox as overlayCheckbox, since both are found by the same id inside
        // overlay.
        CheckBox checkbox = overlay.findViewById(R.id.checkbox);
        if (state.isShowSelectionControl()) {
            checkbox.setChecked(isCheck);
            checkbox.setVisibility(View.VISIBLE);
        } else {
            checkbox.setVisibility(View.GONE);
        }
        overlay.setHighlight(state.isShowOverlay());

        View editButton = overlay.findViewById(R.id.edit_button);
        // The edit button is shown only when the permissions allow it for this row's item and the
        // state asks for it. With ListEditPermissions, a null item always hides it.
        if (editPermissions.isAllowItemEdit(item) && state.isShowEditControl()) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEditClick(CustomCellViewHolder.this);
                    }
                }
            });
            editButton.setVisibility(View.VISIBLE);
        } else {
            editButton.setVisibility(View.GONE);
        }

        View deleteButton = overlay.findViewById(R.id.delete_button);
        if (editPermissions.isAllowItemDelete(item) && state.isShowDeleteControl()) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onDeleteClick(CustomCellViewHolder.this);
                    }
                }
            });
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        // The overlay is made visible only after its checkbox and buttons are configured.
        overlay.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onSButtonClick(final SView view) {
        try {
            formValue.setDatasourceItem(item);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
        if (listener != null) {
            listener.onSButtonClicked(this, formValue, view);
        }
        return true;
    }

    /**
     * Holds the holder weakly, so a widget keeping this listener does not keep the holder alive.
     */
    private static class CellViewSViewListener implements SViewListener {
        private WeakReference<CustomCellViewHolder> viewHolderWeakReference;

        public CellViewSViewListener(CustomCellViewHolder viewHolder) {
            this.viewHolderWeakReference = new WeakReference<>(viewHolder);
        }

        @Override
        public void onValueChanged(SValue value) {
            // If the holder has been collected, the changed value is dropped.
            if (viewHolderWeakReference.get() == null) {
                return;
            }
            viewHolderWeakReference.get().formValue.addControlValue(value);
        }

        @Override
        public boolean wantReceive() {
            return true;
        }
    }

}
