/*
 * The presenter drives the view. The View interface takes commands such as showing the source
 * chooser, opening the camera, album, library or cloud with a request code, and checking
 * permissions. The Presenter receives user events, the chosen action and the permission report,
 * and as a WaitActivityResult it can be handed the results of those requests. SelectionItems
 * carries the label to show and an id string.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.solrafen.snappii.imageloader.Photo;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.mvpPresenters.SnappiiPresenterContract;
import com.solrafen.snappii.ui.mvpView.BaseViewContract;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.values.SPhotoSetValue;

import java.io.File;
import java.util.List;

import snappii.store2phone.com.permissiondispatcher.PermissionsReport;

/**
 * The multiple-photo input's view and presenter, and the photo sources offered to the user.
 */
public interface MultiplePhotoContract {

    interface View extends BaseViewContract<Presenter> {

        void init();

        void setDrawableFactory(DrawableFactory drawableFactory);

        void setViewMode(int viewMode);

        void setEnabled(boolean viewEnabled);

        void setRequired(boolean required);

        void showPhotoItem(List<Photo> items);

        void setPadding(int left, int top, int right, int bottom);

        void showActionDialog(List<SelectionItems> selectionItems);

        /**
         * The camera gets both a request code and the file to write the photo into.
         */
        void openCamera(int requestCode, File photoFile);

        void showError(String text);

        void showError(@StringRes int errorStringRes);

        void showAlbum(int requestCode, Bundle bundle);

        void clearAll();

        void showLoading();

        void hideLoading();

        void openLibrary(int requestCode);

        void openCloud(int requestCode);

        /**
         * Results come back through the presenter's processPermissionReport.
         */
        void checkPermissions(String... permissions);

        /**
         * When this returns true, the view can explain the request through
         * showRationaleForPermission.
         */
        boolean checkNeedShowingRationale(String permission);

        void showRationaleForPermission();
    }

    interface Presenter extends SnappiiPresenterContract<SPhotoSetValue>,
            SCanBeChanged, WaitActivityResult, ViewLifecycleListener {

        void addNewPhotoItem();

        void actionChosen(String actionId);

        void showPhotoItemInFullScreen(int position);

        void processPermissionReport(PermissionsReport permissionsReport);
    }

    /**
     * A photo source in the chooser: its label and its action id.
     */
    class SelectionItems {
        /**
         * The name is the text shown in the chooser, and the id identifies the source.
         */
        final String name;
        final String id;

        SelectionItems(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }
}
