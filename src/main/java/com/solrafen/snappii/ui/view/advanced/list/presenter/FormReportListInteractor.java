package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;

import io.reactivex.Single;

import java.io.File;

/**
 * Gets the file of a report row, downloading it when the device has none.
 */
public interface FormReportListInteractor {

    /**
     * Emits the report's file on the device, using the given requestor for any download.
     */
    Single<File> getReport(DatasourceItem reportItem, NewSnappiiRequestor requestor);
}
