package com.solrafen.snappii.config.controls;

import android.graphics.Color;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.database.DataSource;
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
        if (cellControls == null) {
            cellControls = new ArrayList<>();
            DataSource favorites = SnappiiApplication.getConfig().getDataSourceById(getDataSourceId());
            int top = 4;
            for (String fieldId : favorites.getFields().keySet()) {
                Label label = new Label();
                label.setControlId(getControlId() + "-" + fieldId);
                label.setTextFieldId(FieldId.fromString(fieldId));
                label.setFontSize(16);
                label.setColor(Color.rgb(33, 33, 33));
                label.setFrame(new SnappiiFrame(top, 10, 300, 24));
                top += 28;
                cellControls.add(label);
            }
        }
        return cellControls;
    }
}
