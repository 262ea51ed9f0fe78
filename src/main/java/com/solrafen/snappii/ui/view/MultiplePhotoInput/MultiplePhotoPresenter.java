/*
 * Runs a form control that holds a set of photos. It offers camera, library or cloud as sources,
 * asks for the needed permission, and starts the chosen picker under a request code. Each request
 * code is registered on ActivityResultBus with an SBundle that records the action. When a result
 * arrives, onActivityResult routes it by that recorded action. The photos it returns are
 * compressed on an IO thread when the control sets a resolution, then put at the front of the
 * value. The chosenAction field carries the choice from actionChosen to processPermissionReport.
 * compositeDisposable holds the background work that onDestroyView cancels.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.common.collect.Lists;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.config.themes.InputTheme;
import com.solrafen.snappii.imageloader.Photo;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.validation.ValidationsFactory;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.zhihu.matisse.Matisse;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import snappii.store2phone.com.permissiondispatcher.PermissionsReport;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class MultiplePhotoPresenter implements MultiplePhotoContract.Presenter {

    private final MultiplePhotoContract.View viewContract;
    private final MultiplePhotoInput control;
    private SPhotoSetValue value;
    private SViewListener sViewListener;
    private UserInputListener userInputListener;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Written by actionChosen and read once permissions are granted; only camera and library go
     * through the permission step.
     */
    private String chosenAction = "actionNone";

    public MultiplePhotoPresenter(final MultiplePhotoInput multiplePhotoInput, final MultiplePhotoContract.View viewContract) {
        // The view is wired to this presenter before any other call, so callbacks from the view
        // can reach it at once.
        viewContract.setPresenter(this);
        this.control = multiplePhotoInput;
        this.viewContract = viewContract;
    }

    public void init(final AppTheme appTheme, double scale) {
        final InputTheme inputTheme = appTheme.getInputThemeByName(control.getInputThemeName());

        DrawableFactory drawableFactory = new DrawableFactoryImpl(scale, inputTheme);

        viewContract.setDrawableFactory(drawableFactory);
        // Mode 0 is read-only and 1 is editable.
        viewContract.setViewMode(control.isReadOnly() ? 0 : 1);
        // Theme padding is in unscaled units; e.g. a left padding of 8 at scale 1.5 becomes 12 px,
        // truncated by the int cast.
        viewContract.setPadding(
                (int) (inputTheme.getPadding().getLeft() * scale),
                (int) (inputTheme.getPadding().getTop() * scale),
                (int) (inputTheme.getPadding().getRight() * scale),
                (int) (inputTheme.getPadding().getBottom() * scale)
        );
        // Called last, after the drawable factory, mode and padding are in place.
        viewContract.init();
    }

    @Override
    public void addNewPhotoItem() {
        // Allowing library access adds two options, library and cloud. So a single option can only
        // be the camera.
        List<MultiplePhotoContract.SelectionItems> items = new ArrayList<>();

        if (control.isAllowTakePhoto()) {
            String takePhotoOption = Utils.getLocalString("takePhotoOption", "Take a Photo");
            items.add(new MultiplePhotoContract.SelectionItems(takePhotoOption, "actionCamera"));
        }
        if (control.isAllowChooseFromLibrary()) {
            String chooseLibraryOption = Utils.getLocalString("chooseLibraryOption", "Choose from library");
            items.add(new MultiplePhotoContract.SelectionItems(chooseLibraryOption, "actionLibrary"));
            items.add(new MultiplePhotoContract.SelectionItems("From cloud storage", "actionCloud"));
        }

        if (items.isEmpty()) {
            return;
        }

        // With exactly one option the dialog is skipped and that action starts at once. With none,
        // the method has already returned.
        if (items.size() == 1) {
            actionChosen(items.get(0).id);
        } else {
            viewContract.showActionDialog(items);
        }
    }

    @Override
    public void showPhotoItemInFullScreen(int position) {
        SBundle sBundle = new SBundle(control.getControlId());
        // processAlbumResult receives the album's returned list because this action is recorded in
        // the bundle.
        sBundle.getBundle().putString("multiplePhotoResultAction", "actionAlbum");
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);

        // The cast expects the stored data to be an ArrayList, since it is put into the bundle as
        // a Serializable for the album screen.
        ArrayList<SPhotoSetValue.PhotoItem> photoItems = (ArrayList<SPhotoSetValue.PhotoItem>) getValue().getData();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_POSITION", position);
        bundle.putSerializable("KEY_IMAGES", photoItems);
        bundle.putBoolean("sharing_enabled", control.hasSharePermission());
        bundle.putBoolean("removing_enabled", control.hasDeletePermission());
        bundle.putBoolean("editing_enabled", control.hasEditPermission());
        viewContract.showAlbum(requestCode, bundle);
    }

    @Override
    public void actionChosen(final String action) {

        switch (action) {
            case "actionCamera":
                chosenAction = "actionCamera";
                // Camera and library do not open here; processPermissionReport opens them once the
                // permission report says everything was granted.
                viewContract.checkPermissions(Manifest.permission.CAMERA);
                break;
            case "actionLibrary":
                chosenAction = "actionLibrary";
                // From API 33 on, reading images needs READ_MEDIA_IMAGES; older versions ask for
                // WRITE_EXTERNAL_STORAGE instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    viewContract.checkPermissions(Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    viewContract.checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            case "actionCloud":
                chosenAction = "actionCloud";
                // The cloud picker needs no permission check, so it opens right away.
                openCloud();
                // falls through: the chosen action is reset after opening the cloud picker
            default:
                chosenAction = "actionNone";
                break;
        }
    }

    private void openCamera() {
        final File file = getImageFile();

        SBundle sBundle = new SBundle(getControlId());
        sBundle.getBundle().putString("multiplePhotoResultAction", "actionCamera");
        // The camera writes its photo into this prepared file, and processCameraResult finds the
        // file by this stored path.
        sBundle.getBundle().putString("pathCameraKey", file.getAbsolutePath());
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);

        viewContract.openCamera(requestCode, file);
    }

    private File getImageFile() {
        // The file is named from the current time in milliseconds, e.g. 1700000000000.jpg, inside
        // the app's photos storage.
        return InternalStorageProvider.getInstance().getAppStorage().photos()
                .newFile(System.currentTimeMillis() + ".jpg");
    }

    private void openLibrary() {
        SBundle sBundle = new SBundle(control.getControlId());
        sBundle.getBundle().putString("multiplePhotoResultAction", "actionLibrary");
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);
        viewContract.openLibrary(requestCode);
    }

    private void openCloud() {
        SBundle sBundle = new SBundle(control.getControlId());
        sBundle.getBundle().putString("multiplePhotoResultAction", "actionCloud");
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(sBundle);
        viewContract.openCloud(requestCode);
    }

    @Override
    public boolean onActivityResult(final SBundle sBundle) {
        // A cancelled or failed result is not claimed, so other handlers on the bus can see it.
        if (sBundle.getResultCode() != Activity.RESULT_OK) {
            return false;
        }

        // Results for other controls are ignored. For this control the method returns true even
        // when the recorded action matches none of the cases.
        if (!getControlId().equals(sBundle.getControlId())) {
            return false;
        }

        String multiplePhotoResultAction = sBundle.getBundle().getString("multiplePhotoResultAction", "");
        switch (multiplePhotoResultAction) {
            case "actionCamera":
                processCameraResult(sBundle);
                break;
            case "actionLibrary":
                processLibraryResult(sBundle);
                break;
            case "actionAlbum":
                processAlbumResult(sBundle);
                break;
            case "actionCloud":
                processCloudResult(sBundle);
                break;
        }

        return true;
    }

    @Override
    public void processPermissionReport(PermissionsReport permissionsReport) {
        // Permissions missing from the manifest can never be granted, so an error is shown instead
        // of a prompt.
        if (!permissionsReport.isAllPermissionsContainsInManifest()) {
            viewContract.showError(R.string.permissionsErrorMessage);
            return;
        }
        if (permissionsReport.isAllPermissionsGranted()) {
            switch (chosenAction) {
                case "actionCamera":
                    openCamera();
                    break;
                case "actionLibrary":
                    openLibrary();
                    break;
            }
        } else {
            // Only the first permission that needs a rationale shows one; if none does, nothing
            // more happens.
            for (String permission : permissionsReport.getDangerousPermissionName()) {
                boolean needShowingRationale = viewContract.checkNeedShowingRationale(permission);
                if (needShowingRationale) {
                    viewContract.showRationaleForPermission();
                    break;
                }
            }
        }
    }

    /**
     * True only when the control is required and its value is missing or fails the empty
     * validation (a status other than 0), which marks the field as still unfilled.
     */
    private boolean needRequiredState() {
        if (!control.isRequired()) {
            return false;
        }

        if (getValue() == null) {
            return true;
        }

        return ValidationsFactory.empty().validate(getValue()).getStatus() != 0;
    }

    private void processCameraResult(final SBundle sBundle) {
        String filePath = sBundle.getBundle().getString("pathCameraKey");
        if (filePath == null) {
            showLoadImageError();
            return;
        }

        processingPhotosFromResult(Lists.newArrayList(filePath));
    }

    private void processLibraryResult(final SBundle sBundle) {
        // Matisse turns the result intent into the list of chosen file paths.
        List<String> paths = Matisse.obtainPathResult(sBundle.getData());

        if (paths == null) {
            showLoadImageError();
            return;
        }

        processingPhotosFromResult(paths);
    }

    private void showLoadImageError() {
        viewContract.showError("Image failed to load");
    }

    private void processingPhotosFromResult(final List<String> paths) {
        // A resolution of 0 means no compression, so the photos are added at once on the calling
        // thread.
        final int resolutionInPx = getResolutionInPx(control.getResolution());
        if (resolutionInPx == 0) {
            addPhotos(paths);
        } else {
            compressPhoto(paths, resolutionInPx);
        }
    }

    private void addPhotos(final List<String> images) {
        final List<SPhotoSetValue.PhotoItem> items = new ArrayList<>();
        for (String image : images) {
            // Each path becomes a new item; the second argument is null for a local file.
            items.add(new SPhotoSetValue.PhotoItem(image, null));
        }
        final SPhotoSetValue value = getValue();
        // New photos go in front and keep their batch order. E.g. adding [a, b] to [x] gives [a,
        // b, x].
        value.addAll(0, items);
        // setResult, unlike a plain setValue, also tells the user input listener that the user
        // changed something.
        setResult(value);
    }

    private void compressPhoto(final List<String> files, final int resolutionInPx) {
        // The spinner shows and the form's submit buttons stay disabled until CustomSingleObserver
        // gets a success or an error.
        viewContract.showLoading();
        enableDisableSubmitButton(false);
        Observable.fromIterable(files)
                .map(file -> {
                    try {
                        return compress(file, resolutionInPx);
                    } catch (IOException e) {
                        // propagate wraps the checked IOException in a runtime exception, so it
                        // reaches onError. A failure on any one file fails the whole batch, and no
                        // photo from it is added.
                        throw Exceptions.propagate(e);
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CustomSingleObserver());
    }

    private String compress(final String photo, final int resolutionInPx) throws IOException {
        final File file = getImageFile();

        File actualImage = new File(photo);
        // The compressed copy is written to a fresh app storage file, and its path is returned in
        // place of the source path.
        return new Compressor()
                .setMaxSize(resolutionInPx)
                .compressToFile(actualImage, file).getAbsolutePath();
    }

    private void processCloudResult(final SBundle sBundle) {
        Intent intent = sBundle.getData();
        List<Uri> uris = new ArrayList<>();
        // A multi-selection arrives as ClipData and a single pick as the intent's data URI;
        // ClipData is checked first.
        if (intent.getClipData() != null) {
            int count = intent.getClipData().getItemCount();
            for (int i = 0; i < count; i++) {
                uris.add(intent.getClipData().getItemAt(i).getUri());
            }
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }

        if (uris.isEmpty()) {
            showLoadImageError();
            return;
        }

        final int resolutionInPx = getResolutionInPx(control.getResolution());
        viewContract.showLoading();
        enableDisableSubmitButton(false);
        Observable.fromIterable(uris)
                .filter(uri -> FileUtils.isImageMimeType(FileUtils.getMimeType(SnappiiApplication.getContext(), uri)))
                .map(this::copyPictureFromLibrary)
                .map(file -> {
                    if (resolutionInPx == 0) {
                        return file;
                    }
                    return compress(file, resolutionInPx);
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CustomSingleObserver());
    }

    private String copyPictureFromLibrary(final Uri pictureUri) {
        final File file = getImageFile();
        if (file == null) {
            return null;
        }

        try {
            // The content resolver reads provider URIs that have no direct file path.
            final InputStream inputStream = SnappiiApplication.getContext().getContentResolver().openInputStream(pictureUri);
            FileUtils.writeStreamToFile(inputStream, file);
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }

        return file.getAbsolutePath();
    }

    private class CustomSingleObserver implements SingleObserver<List<String>> {

        @Override
        public void onSubscribe(Disposable disposable) {
            // Adding the subscription here lets onDestroyView cancel pending work, so no callback
            // reaches a view that is gone.
            compositeDisposable.add(disposable);
        }

        @Override
        public void onSuccess(List<String> images) {
            // Both outcomes hide the spinner and turn the submit buttons back on before anything
            // else.
            viewContract.hideLoading();
            enableDisableSubmitButton(true);
            addPhotos(images);
        }

        @Override
        public void onError(Throwable e) {
            viewContract.hideLoading();
            enableDisableSubmitButton(true);
            showLoadImageError();
        }
    }

    private void processAlbumResult(SBundle sBundle) {
        // The album screen sends back the whole list, e.g. with items removed, and it replaces the
        // current data rather than merging with it.
        ArrayList<SPhotoSetValue.PhotoItem> photoItems = (ArrayList<SPhotoSetValue.PhotoItem>) sBundle.getData().getSerializableExtra("KEY_IMAGES");

        SPhotoSetValue photoSetElementValue = getValue();
        photoSetElementValue.setData(photoItems);
        setResult(photoSetElementValue);
    }

    private void setResult(final SPhotoSetValue valueResult) {
        setValue(valueResult);
        notifyUserInputListener();
    }

    @Override
    public SPhotoSetValue getValue() {
        return value;
    }

    @Override
    public void setValue(final SPhotoSetValue value) {
        // A null value becomes an empty set under this control's id. Otherwise the stored value is
        // what clone returns, not the passed object.
        if (value == null) {
            this.value = new SPhotoSetValue(getControlId());
        } else {
            this.value = value.clone(getControlId());
        }
        // Required state is worked out after the new value is stored, because needRequiredState
        // reads it.
        viewContract.setRequired(needRequiredState());

        if (this.value.isEmpty()) {
            viewContract.clearAll();
        } else {
            List<SPhotoSetValue.PhotoItem> data = this.value.getData();

            // Each item is wrapped in a Photo for display, in the same order as the data.
            List<Photo> viewData = new ArrayList<>(data.size());
            for (SPhotoSetValue.PhotoItem item : data) {
                viewData.add(new Photo(item));
            }

            viewContract.showPhotoItem(viewData);
        }
        // Every setValue reports the change, including values set from code; only setResult also
        // reports it as user input.
        notifyValueChanged();
    }

    @Override
    public String getControlId() {
        return control.getControlId();
    }

    @Override
    public void setViewEnabled(final boolean enabled) {
        viewContract.setEnabled(enabled);
    }

    @Override
    public void setSViewListener(final SViewListener sViewListener) {
        this.sViewListener = sViewListener;
    }

    @Override
    public void setUserInputListener(final UserInputListener listener) {
        this.userInputListener = listener;
    }

    @Override
    public void onDestroyView() {
        // clear disposes pending work but keeps the container usable if the view is created again.
        compositeDisposable.clear();
        sViewListener = null;
        userInputListener = null;
    }

    private void notifyValueChanged() {
        // Listeners that do not want updates are skipped, even when set.
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(getValue());
        }
    }

    private void notifyUserInputListener() {
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    public void enableDisableSubmitButton(boolean isEnabled) {
        // Only a FormView listener has submit buttons; with any other listener or none, nothing
        // happens.
        if (sViewListener instanceof FormView) {
            ((FormView) sViewListener).enableDisableSubmitButtons(isEnabled);
        }
    }

    /**
     * Maps the resolution setting to a pixel size: e.g. 2 gives 1280. Any other value, including
     * 0, gives 0, which callers take to mean no compression.
     */
    public static int getResolutionInPx(int resolution) {
        switch (resolution) {
            case 1:
                return 1920;
            case 2:
                return 1280;
            case 3:
                return 640;
            default:
                return 0;
        }
    }
}
