package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.mvpPresenters.BasePresenterContract;
import com.solrafen.snappii.ui.mvpPresenters.SnappiiPresenterContract;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.values.SPhotoSetValue;

import snappii.store2phone.com.permissiondispatcher.PermissionsReport;

/**
 * Presenter side of the multiple-photo input: adds photos from camera, library or cloud and opens
 * the full-screen album.
 */
public interface MultiplePhotoContract$Presenter extends BasePresenterContract, SnappiiPresenterContract<SPhotoSetValue>,
        SCanBeChanged, WaitActivityResult, ViewLifecycleListener {

    void addNewPhotoItem();

    /**
     * actionId is one of the ids carried by the selection items, such as "actionCamera".
     */
    void actionChosen(String actionId);

    void showPhotoItemInFullScreen(int position);

    /**
     * Called with the outcome of a permission request started through the view.
     */
    void processPermissionReport(PermissionsReport permissionsReport);
}
