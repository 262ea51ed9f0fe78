/*
 * Presents a list of form reports. Tapping a row shows a loading indicator, resolves the report
 * file through the interactor on the io scheduler, and on the main thread opens the file with the
 * row's reportContentType. If that fails, it shows a retry message instead. Deleting a row removes
 * it through the base class and then deletes the local report file named by the row's localPath
 * value. Select queries also carry the control's search filter.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

import android.annotation.SuppressLint;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.ui.view.advanced.list.view.FormReportListView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FormReportListPresenter extends AdvancedListPresenterImpl {

    private FormReportListInteractor formReportListInteractor;

    public FormReportListPresenter(AdvancedControl control,
                                   DatasourceItem parentDatasourceItem,
                                   DataSourceDataProvider dataProvider,
                                   DataLoader loader,
                                   NewSnappiiRequestor requestor,
                                   FormReportListInteractor formReportListInteractor,
                                   DataSourceInteractor dataSourceInteractor,
                                   AdvancedControlView view) {
        super(control, parentDatasourceItem, dataProvider, loader, requestor, dataSourceInteractor, view);
        this.formReportListInteractor = formReportListInteractor;
    }

    @Override
    protected FormReportListView getView() {
        return (FormReportListView) super.getView();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onItemClick(int position) {

        DatasourceItem reportItem = getDataProvider().getItem(position);
        // A null item at the position is logged and nothing else happens, so the loading indicator
        // is never shown.
        if (reportItem == null) {
            Timber.e("DatasourceItem is null");
            return;
        }

        getView().showLoading();

        // Kept in interactorDisposable so this request is disposed together with the presenter's
        // other subscriptions.
        interactorDisposable.add(formReportListInteractor.getReport(reportItem, getRequestor())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    getView().hideLoading();
                    // Read after the interactor finished, by which point the interactor may have
                    // rewritten this row's raw values.
                    String mimeType = (String) reportItem.getRawValues().get("reportContentType");
                    getView().showReport(file, mimeType);
                }, throwable -> {
                    Timber.e(throwable);
                    getView().hideLoading();
                    getView().showMessage("Report is not ready. Try again later");
                }));

    }

    @Override
    public void deleteItem(int position) {
        // The row is read before the base class deletes it, so the path comes from the removed row
        // rather than whatever then sits at that position.
        DatasourceItem reportItem = getDataProvider().getItem(position);
        super.deleteItem(position);
        SValue value = reportItem.getValues().get("localPath");
        String localReportPath = value.getTextValue();

        // An empty path or a missing file only logs; the row itself has already been deleted.
        if (StringUtils.isNotEmpty(localReportPath) && FileUtils.isFileExists(localReportPath)) {
            File file = new File(localReportPath);
            if (!file.delete()) {
                Timber.e("Error delete file %s", localReportPath);
            }
        } else {
            Timber.e("localReportPath is wrong");
        }
    }

    @Override
    protected SelectDataQuery createSelectQuery() {
        SelectDataQuery query = super.createSelectQuery();
        getControl().assignSearchFilter(query);
        return query;
    }

}
