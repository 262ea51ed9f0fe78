/*
 * Hosts a drawing canvas that opens with an optional background image and returns the finished
 * drawing as a PNG file path. handleCreate reads its settings from the saved state or from the
 * launching intent. When the image size is still unknown, measureImage reads it off the main
 * thread, first downloading http images through Glide, and only then attaches the DrawView and
 * reveals the menu. Done hides the canvas, waits, writes the drawing to app storage and returns
 * its path, brush color and stroke width as RESULT_OK. On state save the drawing is also written
 * out and its path replaces the image URL, so a recreated screen reloads the drawing without
 * measuring again.
 */
package com.solrafen.snappii.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.request.FutureTarget;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.themes.AppThemeLite;
import com.solrafen.snappii.draw.view.DrawView;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class DrawActivity extends BaseActivity {

    private static final String PARAM_IMG = "image_uri";
    private static final String PARAM_WIDTH = "src_width";
    private static final String PARAM_HEIGHT = "src_height";
    private static final String PARAM_STROKE_WIDTH = "stroke_width";
    private static final String PARAM_COLOR = "brush_color";
    private static final String IS_IMAGE_LOADED = "isImageLoaded";
    private static final String PARAM_TRANSPARENT = "transparent_drawing";
    private static final String PARAM_SHARE_ENABLED = "is_share_enabled";
    private static final String PARAM_NEED_KEEP_ASPECT_RATIO = "needKeepAspectRatio";
    private static final String DRAW_INPUT_NAME = "drawInputName";

    private DrawView drawView;
    private String imageUrl;
    /**
     * Pixel size of the source image after any EXIF rotation swap; it stays 0 unless it is passed
     * in or measured.
     */
    private int srcWidth;
    private int srcHeight;
    @ColorInt
    private int brushColor;
    private float strokeWidth;
    private boolean isTransparentDrawing;

    private boolean sharingEnabled;
    /**
     * True once the image size is known and the DrawView is attached; it gates the draw menu
     * group, the share item and writing the drawing in onSaveInstanceState.
     */
    private boolean isImageLoaded;
    private boolean needKeepAspectRatio;
    ProgressBar progressBar;

    private String inputName;
    /**
     * Holds the measuring subscription so onDestroy can dispose it; it stays null when no
     * measuring was started.
     */
    private Disposable measureSubscription;

    @Override
    public void handleCreate(Intent intent, Bundle savedInstanceState) {
        inflateContent(R.layout.draw_activity_layout);
        progressBar = findViewById(R.id.progress_bar);
        // Saved state wins over the intent extras, so a recreated screen uses the values written
        // in onSaveInstanceState rather than the launch values.
        Bundle args = savedInstanceState != null ? savedInstanceState : intent.getExtras();
        obtainParameters(args);
        setTitle(inputName);

        // The size is taken as given when it was already measured, when the caller asks to keep
        // the aspect ratio, or when there is no image to measure; otherwise the view is attached
        // only after measureImage finishes.
        if (isImageLoaded || needKeepAspectRatio || StringUtils.isBlank(imageUrl)) {
            isImageLoaded = true;
            attachDrawViewToContainer();
        } else {
            measureImage(imageUrl);
        }
    }

    /**
     * Missing keys get these defaults: empty image URL, size 0 x 0, stroke width 10, black brush,
     * white page, sharing on, and the title "Draw input".
     */
    private void obtainParameters(Bundle args) {
        imageUrl = args.getString(PARAM_IMG, "");
        srcWidth = args.getInt(PARAM_WIDTH, 0);
        srcHeight = args.getInt(PARAM_HEIGHT, 0);
        strokeWidth = args.getFloat(PARAM_STROKE_WIDTH, 10.0F);
        brushColor = args.getInt(PARAM_COLOR, Color.BLACK);
        isTransparentDrawing = args.getBoolean(PARAM_TRANSPARENT, false);
        sharingEnabled = args.getBoolean(PARAM_SHARE_ENABLED, true);
        needKeepAspectRatio = args.getBoolean(PARAM_NEED_KEEP_ASPECT_RATIO, false);
        isImageLoaded = args.getBoolean(IS_IMAGE_LOADED, false);
        inputName = args.getString(DRAW_INPUT_NAME, "Draw input");
    }

    /**
     * Reads the image's pixel size without decoding its pixels, swapping width and height when
     * EXIF says the photo is turned a quarter turn, then attaches the canvas on the main thread.
     */
    private void measureImage(final String url) {
        progressBar.setVisibility(View.VISIBLE);
        Single.create((SingleOnSubscribe<String>) emitter -> {
            // Remote images are downloaded to a local file by Glide; target.get() blocks, which is
            // allowed here because subscribeOn moves this work to the io scheduler.
            if (url.startsWith("http")) {
                FutureTarget<File> target = GlideApp.with(DrawActivity.this)
                        .asFile()
                        .load(url)
                        .submit();
                File file;
                try {
                    file = target.get();
                } catch (Exception e) {
                    // A download interrupted by onDestroy's dispose has no one left to tell.
                    emitter.tryOnError(e);
                    return;
                }
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(file.getAbsolutePath());
                }
            } else {
                // Any other string is used directly as a local file path.
                emitter.onSuccess(url);
            }
        }).map(path -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating the bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            boolean isNeedRotate;
            try {
                isNeedRotate = needRotateImage(path);
            } catch (IOException e) {
                // Wraps the checked IOException so it reaches onError like any other failure.
                throw Exceptions.propagate(e);
            }
            // first is the displayed height, second the displayed width
            return isNeedRotate ? new Pair<>(options.outWidth, options.outHeight) : new Pair<>(options.outHeight, options.outWidth);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Pair<Integer, Integer>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        measureSubscription = d;
                    }

                    @Override
                    public void onSuccess(Pair<Integer, Integer> pair) {
                        // For a file stored as 4000 x 3000 with ROTATE_90 the pair is (4000,
                        // 3000), giving srcHeight 4000 and srcWidth 3000; without rotation it is
                        // (3000, 4000), giving srcHeight 3000 and srcWidth 4000.
                        srcHeight = pair.first;
                        srcWidth = pair.second;
                        isImageLoaded = true;
                        progressBar.setVisibility(View.GONE);
                        attachDrawViewToContainer();
                        // Re-runs onPrepareOptionsMenu so the draw group and share item appear now
                        // that isImageLoaded is true.
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        showError("Image failed to load");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A measurement still running must not touch the views of a closed screen.
        if (measureSubscription != null) {
            measureSubscription.dispose();
        }
        super.onDestroy();
    }

    private void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds a new DrawView sized srcWidth x srcHeight with theme colors and a transparent or
     * white page, then adds it to the content container; the float stroke width is truncated to an
     * int.
     */
    private void attachDrawViewToContainer() {
        DrawView.Options options = new DrawView.Options();
        AppThemeLite appTheme = SnappiiApplication.getAppTheme();
        options.width = srcWidth;
        options.height = srcHeight;
        options.backgroundColor = appTheme.getBackgroundColor();
        options.foregroundColor = appTheme.getForegroundColor();
        options.pageColor = isTransparentDrawing ? Color.TRANSPARENT : Color.WHITE;
        drawView = new DrawView(this, options);
        drawView.setImageUrl(imageUrl);
        drawView.setStrokeWidth((int) strokeWidth);
        drawView.setBrushColor(brushColor);
        getContentContainer().addView(drawView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The live drawing is written to a new PNG and its path replaces imageUrl, so the
        // recreated screen starts from the drawing; if writing fails, the previous imageUrl is
        // saved instead.
        if (isImageLoaded) {
            try {
                File file = saveBitmap(false);
                imageUrl = file.getAbsolutePath();
            } catch (IOException e) {
                Timber.e(e, "onSaveInstanceState");
            }
        }

        outState.putBoolean(IS_IMAGE_LOADED, isImageLoaded);
        outState.putString(PARAM_IMG, imageUrl);
        outState.putInt(PARAM_WIDTH, srcWidth);
        outState.putInt(PARAM_HEIGHT, srcHeight);
        // Brush settings come from the live view when it exists, so changes made while drawing
        // survive recreation.
        outState.putFloat(PARAM_STROKE_WIDTH, drawView != null ? drawView.getStrokeWidth() : strokeWidth);
        outState.putInt(PARAM_COLOR, drawView != null ? drawView.getBrushColor() : brushColor);
        outState.putBoolean(PARAM_TRANSPARENT, isTransparentDrawing);
        outState.putBoolean(PARAM_SHARE_ENABLED, sharingEnabled);
        outState.putBoolean(PARAM_NEED_KEEP_ASPECT_RATIO, needKeepAspectRatio);
        outState.putString(DRAW_INPUT_NAME, inputName);
    }

    /**
     * Only the 90 and 270 degree orientations swap the displayed axes; a missing orientation tag
     * counts as normal and gives false.
     */
    private static boolean needRotateImage(String path) throws IOException {
        ExifInterface exif = new ExifInterface(path);
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        return orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270;
    }

    /**
     * Writes the current drawing to a new file in the app's picture storage, named after the
     * current time in milliseconds; the try-with-resources block closes the stream even when
     * compression throws.
     */
    private File saveBitmap(boolean isSaving) throws IOException {
        File file = InternalStorageProvider.getInstance()
                .getAppStorage()
                .pictures()
                .newFile(Long.toString(System.currentTimeMillis()) + ".png");
        file.createNewFile();
        try (FileOutputStream ostream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            drawView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, ostream);
        }
        return file;
    }

    /**
     * Sets the sign view's layout size to the source image's pixel size and requests a new layout
     * and redraw; done calls it before the delayed save.
     */
    private void updateSignViewLayout() {
        View view = drawView.getSignView();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = srcWidth;
        layoutParams.height = srcHeight;
        view.setLayoutParams(layoutParams);
        view.forceLayout();
        view.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.draw_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Until the image is measured the draw actions stay hidden; share also needs
        // sharingEnabled from the launch parameters.
        menu.setGroupVisible(R.id.menu_draw_group, isImageLoaded);
        menu.findItem(R.id.menu_share).setVisible(isImageLoaded && sharingEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_done:
                done();
                break;
            case R.id.menu_clear:
                drawView.clear();
                break;
            case R.id.menu_share:
                share();
                break;
            default:
                handled = false;
        }
        // Unknown items fall through to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Runs the save on the main thread 800 ms later, after the layout pass requested in done, with
     * the progress bar shown in the meantime.
     */
    private void saveBitmapAfterDelay() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                save();
            }
        }, 800);
    }

    /**
     * Returns the drawing's file path, brush color and stroke width under the same keys this
     * screen reads at launch.
     */
    private void save() {
        try {
            Intent result = new Intent();
            File file = saveBitmap(true);
            result.putExtra(PARAM_IMG, file.getAbsolutePath());
            result.putExtra(PARAM_COLOR, drawView.getBrushColor());
            result.putExtra(PARAM_STROKE_WIDTH, drawView.getStrokeWidth());
            setResult(Activity.RESULT_OK, result);
            finish();
        } catch (Exception e) {
            Timber.e(e, "On save drawing");
            // done hid the canvas, so a failed save shows it again and keeps the screen open.
            drawView.setVisibility(View.VISIBLE);
        }
    }

    private void done() {
        // With no image, the sign view keeps its current size; only an image-backed canvas is set
        // to the source size first.
        if (!imageUrl.isEmpty()) {
            updateSignViewLayout();
        }
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
        drawView.setVisibility(View.GONE);
        saveBitmapAfterDelay();
    }

    private void share() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            // saveBitmap always writes PNG data.
            share.setType("image/png");
            // Each share writes a fresh copy of the drawing and exposes it through a FileProvider
            // URI with a granted permission, so the receiving app can open it.
            Uri sendUri = FileUtils.convertUriForFileProvider(this, saveBitmap(false));
            share.putExtra(Intent.EXTRA_STREAM, sendUri);
            FileUtils.grantUriPermissionForFileProvider(this, sendUri, share);
            startActivity(Intent.createChooser(share, Utils.getLocalString("shareOptionsTitle", "Share Image")));
        } catch (Exception e) {
            // Failures are only logged; the user sees no message.
            Timber.e(e, "On share drawing");
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    protected void onBack() {
        // The DrawView gets the first chance to consume back; only when it declines is the user
        // asked to confirm leaving.
        if (drawView != null && drawView.onBackPressed()) {
            return;
        }

        String message = Utils.getLocalString("backFromDrawEditorMessage",
                "Do you really want to exit? All your data will be lost.");
        String cancel = Utils.getLocalString("cancelButton", "Cancel");
        String ok = Utils.getLocalString("okButton", "OK");

        // The dialog is not cancelable, so leaving needs an explicit OK, which returns
        // RESULT_CANCELED and discards the drawing.
        new AlertDialog.Builder(DrawActivity.this)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(cancel,
                        (dialog, which) -> dialog.dismiss()
                )
                .setPositiveButton(ok,
                        (dialog, which) -> {
                            dialog.dismiss();
                            sendResult();
                        })
                .create()
                .show();
    }

    private void sendResult() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }
}
