/*
 * Makes the view holders for one advanced control's cells. Custom cells get the control's cell
 * controls, its checkbox position and its fixed cell size. Loading rows get a ProgressViewHolder.
 * One formula manager prototype is shared by every custom holder this factory makes.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.View;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.values.SFormValue;

public class CustomCellViewHolderFactory implements CellViewHolderFactory {

    private AdvancedControl control;
    private SViewFactory sViewFactory;
    private CellViewBackgroundProvider backgroundProvider;
    private final ControlValueFormulasManager formulasManagerPrototype;
    private int cellViewWidth;
    private int cellViewHeight;

    public CustomCellViewHolderFactory(AdvancedControl control, SViewFactory sViewFactory, CellViewBackgroundProvider backgroundProvider) {
        this.control = control;
        this.sViewFactory = sViewFactory;
        this.backgroundProvider = backgroundProvider;
        // Built once from the cell controls and an SFormValue made from an empty string. Each
        // holder copies it together with its own row value when it calculates.
        formulasManagerPrototype = new ControlValueFormulasManager(control.getCellControls(),  new SFormValue(""));
        // The cell size is read once here, so every cell created later uses these numbers.
        cellViewWidth = control.getCellViewWidth();
        cellViewHeight = control.getCellViewHeight();
    }

    @Override
    public CellViewHolder createDataHolder(ItemCellView cellView) {
        // The overlay is optional in the cell layout. When it is present, the checkbox side is set
        // before the holder is built.
        OverlayItemView overlayItemView = cellView.findViewById(R.id.overlay);
        if (overlayItemView != null) {
            overlayItemView.setCheckboxPosition(control.getCheckboxPosition());
        }

        cellView.setCellViewHeight(cellViewHeight);
        cellView.setCellViewWidth(cellViewWidth);
        return new CustomCellViewHolder(sViewFactory, control.getCellControls(), backgroundProvider, formulasManagerPrototype, cellView);
    }

    @Override
    public CellViewHolder createProgressHolder(View itemView) {
        return new ProgressViewHolder(backgroundProvider, itemView);
    }

}
