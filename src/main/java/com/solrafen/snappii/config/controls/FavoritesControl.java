/*
 * Shows the favorites data source as a list whose cells are built lazily, one label per field,
 * stacked down the cell. It takes its data source id from FavoritesUtils rather than from its
 * config and always reports delete permission.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.utils.FavoritesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Favorites tab: the rows of the app's favorites data source, a line per field.
 */
public class FavoritesControl extends AdvancedControl {
    private List<Control> cellControls;

    public FavoritesControl(String controlId) {
        setControlId(controlId);
    }

    @Override
    public int getDataSourceId() {
        return FavoritesUtils.getFavoritesDataSourceId();
    }

    @Override
    public boolean isUserHasDeletePermission() {
        return true;
    }

    @Override
    public List<Control> getCellControls() {
        // Built on the first call and cached afterwards, so later changes to the data source's
        // fields are not picked up.
        if (cellControls == null) {
            cellControls = new ArrayList<>();
            Config config = SnappiiApplication.getConfig();
            // Each label is placed at top, which starts at 4 and grows by 28 per field, giving 4,
            // 32, 60 and so on, in the order of the fields map's keys.
            int top = 4;
            for (String fieldId : config.getDataSourceById(getDataSourceId()).getFields().keySet()) {
                cellControls.add(fieldLabel(config, fieldId, new SnappiiFrame(top, 10, 300, 24)));
                top += 28;
            }
        }
        return cellControls;
    }
}
