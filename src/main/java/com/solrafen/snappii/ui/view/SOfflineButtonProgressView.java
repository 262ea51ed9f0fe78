/*
 * A checkbox that mirrors a preload value and sends user toggles to DataPreloadManager. Changes
 * made by setValue are kept out of that path by the settingValue flag.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.values.SOfflineDataPreloadValue;

/**
 * Switches keeping data for offline use; disabled while the data loads.
 */
public class SOfflineButtonProgressView extends AppCompatCheckBox implements BaseSView<SOfflineDataPreloadValue> {

    private SOfflineDataPreloadValue value;
    /**
     * settingValue is true only while setValue runs.
     */
    private boolean settingValue;

    public SOfflineButtonProgressView(Context context, SnappiiButton control) {
        super(context);
        setText(control.getLabel());
        setOnCheckedChangeListener((button, checked) -> {
            // Only toggles that do not come from setValue change the offline setting.
            if (!settingValue) {
                DataPreloadManager.getInstance().setOffline(checked);
            }
        });
    }

    @Override
    public SOfflineDataPreloadValue getValue() {
        return value;
    }

    @Override
    public void setValue(SOfflineDataPreloadValue value) {
        this.value = value;
        // setChecked calls the change listener at once, so the flag must be raised before it and
        // lowered after it.
        settingValue = true;
        setChecked(value != null && value.isChecked());
        // A null value leaves the box enabled; it is disabled only while loading is in progress.
        setEnabled(value == null || !value.isLoadingInProgress());
        settingValue = false;
    }
}
