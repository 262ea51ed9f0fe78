/*
 * A horizontal photo-set input that draws itself and its cells but leaves all value handling to a
 * MultiplePhotoContract.Presenter. SView and lifecycle calls such as getValue, setValue and
 * onActivityResult go straight to the presenter. The presenter calls back to show the action
 * dialog, launch the camera, gallery picker or content chooser, toggle loading, and push the photo
 * list into the adapter. Cell taps and the add cell reach the presenter through onPhotoClick and
 * onAddPhoto. setDrawableFactory and setViewMode must be called before init, which builds the
 * adapter from them, and setPresenter must come before any delegated call. The context must be an
 * Activity, since every photo source returns through its activity results.
 */
package com.solrafen.snappii.ui.view.MultiplePhotoInput;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.imageloader.GlideRequest;
import com.solrafen.snappii.imageloader.Photo;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.itemDecorations.BothSidesOfOffsetItemDecoration;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.view.CustomViewStates;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.RxPermissionDispatcherCustom;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.List;

import snappii.store2phone.com.permissiondispatcher.PermissionDialog;
import snappii.store2phone.com.permissiondispatcher.PermissionsReport;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SMultiplePhotoView extends FrameLayout implements SView<SPhotoSetValue>, WaitActivityResult, SCanBeChanged,
        ViewLifecycleListener, MultiplePhotoContract.View, PhotoSetRecyclerAdapter.OnPhotoClickListener,
        AddingPhotoSetRecyclerAdapter.OnPhotoAddingListener, RecyclerView.OnItemTouchListener {

    /**
     * All value, permission and activity-result logic lives here; while it is null, every
     * delegated method throws a NullPointerException.
     */
    private MultiplePhotoContract.Presenter presenter;

    private PhotoSetRecyclerAdapter adapter;
    private DrawableFactory drawableFactory;
    /**
     * Mirrors the required flag so onCreateDrawableState can add the required state to this view's
     * own background.
     */
    private boolean needRequiredState = false;
    /**
     * Defaults to 1, the editable mode. createAdapter reads it only once, inside init, so a later
     * change does not swap the adapter.
     */
    private int viewMode = 1;

    RecyclerView recyclerView;
    ProgressBar progressBar;

    public SMultiplePhotoView(Context context) {
        super(context);

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.multiple_photo_view, this, true);

        recyclerView = rootView.findViewById(R.id.multiple_photo_recycler_view);
        progressBar = rootView.findViewById(R.id.multiple_photo_progress_bar);
    }

    @Override
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    public void init() {
        // drawableFactory must have been set before init, or this call throws.
        setBackground(drawableFactory.getBackgroundDrawable(getContext()));

        // Tells the RecyclerView that adapter changes never alter its own size, so updates skip
        // relayout of the view itself.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        int cellsOffsets = getResources().getDimensionPixelSize(R.dimen.multiple_photo_padding);
        BothSidesOfOffsetItemDecoration itemDecoration = new BothSidesOfOffsetItemDecoration(cellsOffsets, 1);
        recyclerView.addItemDecoration(itemDecoration);

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // Registering this view as an item touch listener lets onInterceptTouchEvent block taps
        // and scrolling while disabled.
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    public void setPresenter(MultiplePhotoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    public PhotoSetRecyclerAdapter createAdapter() {
        GlideRequest<Drawable> glide = GlideApp.with(this)
                .asDrawable()
                .centerCrop()
                .placeholder(R.color.placeholder_color)
                .error(R.color.error_color);
        // Only the editable mode (1) gets the cell for adding photos
        if (viewMode != 1) {
            return new PhotoSetRecyclerAdapter(this, glide);
        }
        Drawable actionDrawable = drawableFactory.getActionDrawable(getContext());
        return new AddingPhotoSetRecyclerAdapter(this, glide, this, actionDrawable);
    }

    @Override
    public void showActionDialog(List<MultiplePhotoContract.SelectionItems> items) {
        // Labels are built in list order, so the dialog's click index `which` maps back to the
        // same SelectionItems entry, whose id goes to the presenter.
        String[] itemLabels = new String[items.size()];
        for (int i = 0; i < itemLabels.length; i++) {
            itemLabels[i] = items.get(i).name;
        }

        DialogInterface.OnClickListener itemClickListener = (dialog, which) -> presenter.actionChosen(items.get(which).id);

        String closeLabel = Utils.getLocalString("cancelButton", "Cancel");

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setItems(itemLabels, itemClickListener)
                .setCancelable(true)
                .setNegativeButton(closeLabel, null)
                .create();
        alertDialog.show();
    }

    @Override
    public void openCamera(int requestCode, File outFile) {
        // The camera app writes the picture into outFile through this FileProvider content URI.
        // grantUriPermissionForFileProvider is called with the intent so the receiving app is
        // given access to that URI.
        Uri outputFileUri = FileUtils.convertUriForFileProvider(getContext(), outFile);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        FileUtils.grantUriPermissionForFileProvider(getContext(), outputFileUri, cameraIntent);
        Activity activity = (Activity) this.getContext();
        // resolveActivity is null when no app can handle the capture intent; without this check
        // startActivityForResult would throw ActivityNotFoundException.
        if (cameraIntent.resolveActivity(getContext().getPackageManager()) != null) {
            activity.startActivityForResult(cameraIntent, requestCode);
        } else {
            Toast.makeText(getContext(), "Camera not found on device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openLibrary(int requestCode) {
        // Opens the Matisse picker for images only, with numbered selection of up to 100 photos,
        // locked to portrait. Its result reaches the Activity under requestCode.
        Matisse.from((Activity) getContext())
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(100)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(new GlideEngine())
                .forResult(requestCode);
    }

    @Override
    public void openCloud(int requestCode) {
        Activity activity = (Activity) getContext();

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // EXTRA_ALLOW_MULTIPLE lets the source return several images at once, and
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        Intent chooseIntent = Intent.createChooser(intent, "Select Picture");
        if (chooseIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(chooseIntent, requestCode);
        } else {
            Timber.e("No image sources found on device");
            Toast.makeText(activity, "No image sources found on device", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showLoading() {
        // The progress bar and the list swap places, so only one of them is visible at a time.
        recyclerView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    @Override
    public void showPhotoItem(List<Photo> items) {
        // The adapter keeps this list itself rather than a copy.
        adapter.setItems(items);
    }

    @Override
    public void showError(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showError(int strResId) {
        showError(getContext().getString(strResId));
    }

    @Override
    public void clearAll() {
        adapter.clear();
    }

    @Override
    public void checkPermissions(String... permissions) {
        // The context must be an RxPermissionDispatcherActivity, or this cast throws. The
        // resulting report of the requested permissions is handed back to the presenter.
        new RxPermissionDispatcherCustom((RxPermissionDispatcherActivity) getContext())
                .requestReport(permissions)
                .subscribe(permissionsReport -> presenter.processPermissionReport(permissionsReport));
    }

    @Override
    public void showRationaleForPermission() {
        PermissionDialog permissionDialog = PermissionDialog.Builder.withContext(getContext())
                .setMessage("These permissions are necessary for you to be able to add photos to the input.")
                .setOpenSettingsButton(Utils.getLocalString("settingsButton", "Settings"))
                .setNegativeButtonText(Utils.getLocalString("cancelButton", "Cancel"))
                .build();

        permissionDialog.showExplanation();
    }

    @Override
    public boolean checkNeedShowingRationale(String permission) {
        Activity activity = (Activity)getContext();
        // Returns true when the user denied the permission earlier without choosing never to be
        // asked again.
        return RxPermissionDispatcher.shouldShowRequestPermissionRationale(activity, permission);
    }

    @Override
    public void showAlbum(int requestCode, Bundle bundle) {
        Intent intent = new Intent(getContext(), FullScreenImageGalleryActivity.class);
        // The gallery's arguments come entirely from the presenter's bundle, and its result
        // returns to the Activity under requestCode.
        intent.putExtras(bundle);
        ((Activity)this.getContext()).startActivityForResult(intent, requestCode);
    }

    @Override
    public void setDrawableFactory(DrawableFactory drawableFactory) {
        this.drawableFactory = drawableFactory;
    }

    @Override
    public SPhotoSetValue getValue() {
        return presenter.getValue();
    }

    @Override
    public void setValue(SPhotoSetValue sPhotoSetValue) {
        presenter.setValue(sPhotoSetValue);
    }

    @Override
    public String getControlId() {
        return presenter.getControlId();
    }

    @Override
    public void setControlId(String controlId) {
    }

    @Override
    public void setSViewListener(SViewListener sViewListener) {
        presenter.setSViewListener(sViewListener);
    }

    @Override
    public boolean isViewEnabled() {
        // Reads the View's own enabled flag, while changing it goes through the presenter in
        // setViewEnabled rather than straight to setEnabled.
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean viewEnabled) {
        presenter.setViewEnabled(viewEnabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        return presenter.onActivityResult(bundle);
    }

    @Override
    public void onPhotoClick(int position) {
        presenter.showPhotoItemInFullScreen(position);
    }

    @Override
    public void onAddPhoto() {
        presenter.addNewPhotoItem();
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        presenter.setUserInputListener(listener);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room to add the required state to
        // the array.
        int[] states = super.onCreateDrawableState(extraSpace + 1);
        if (needRequiredState) {
            mergeDrawableStates(states, CustomViewStates.REQUIRED_STATE_SET);
        }
        return states;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled == isEnabled()) {
            return;
        }
        super.setEnabled(enabled);
        // Cells are rebound with the new flag, and SquareImageView then grays them out. adapter
        // stays null until init, so this method must not run before init.
        adapter.setEnabled(enabled);
    }

    @Override
    public void setRequired(boolean required) {
        if (needRequiredState == required) {
            return;
        }
        needRequiredState = required;
        // The adapter rebinds the cells with the new flag, and refreshDrawableState re-runs
        // onCreateDrawableState, so the cells and this view's background change together.
        adapter.setRequired(required);
        refreshDrawableState();
    }

    /**
     * Returning true takes the gesture over, and the empty onTouchEvent below discards it, so a
     * disabled view swallows taps and scrolls. While enabled it returns false and the RecyclerView
     * handles touches as usual.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        //if disabled - stop handling touch event
        return !isEnabled();
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDestroyView() {
        presenter.onDestroyView();
    }
}
