package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.os.Bundle;

import androidx.annotation.StringRes;

import com.solrafen.snappii.imageloader.Photo;
import com.solrafen.snappii.ui.mvpView.BaseViewContract;

import java.io.File;
import java.util.List;

/**
 * View side of the multiple-photo input; the presenter drives it through these calls.
 */
public interface MultiplePhotoContract$View extends BaseViewContract<MultiplePhotoContract$Presenter> {

    void init();

    void setDrawableFactory(DrawableFactory drawableFactory);

    /**
     * The presenter passes 0 for read-only controls and 1 otherwise.
     */
    void setViewMode(int onlyShow);

    void setEnabled(boolean viewEnabled);

    void setRequired(boolean required);

    void showPhotoItem(List<Photo> items);

    void setPadding(int left, int top, int right, int bottom);

    /**
     * Shown only when more than one source is allowed; a single option is chosen without asking.
     */
    void showActionDialog(List<MultiplePhotoContract$SelectionItems> selectionItems);

    /**
     * The camera writes its result to photoFile; requestCode routes the result back to this
     * control.
     */
    void openCamera(int requestCode, File photoFile);

    void showError(String st);

    void showError(@StringRes int errorStringRes);

    void showAlbum(int requestCode, Bundle bundle);

    void clearAll();

    void showLoading();

    void hideLoading();

    void openLibrary(int requestCode);

    void openCloud(int requestCode);

    void checkPermissions(String... strings);

    /**
     * Lets the presenter decide whether to explain a denied permission.
     */
    boolean checkNeedShowingRationale(String permission);

    void showRationaleForPermission();
}
