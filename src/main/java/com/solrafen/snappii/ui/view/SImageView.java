package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.values.SFileValue;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Shows an image from a file, or from a URL it downloads.
 */
public class SImageView extends AppCompatImageView implements BaseSView<SFileValue> {

    private SFileValue value;

    public SImageView(Context context, ImageView.ScaleType scaleType) {
        super(context);
        setScaleType(scaleType != null ? scaleType : ScaleType.FIT_CENTER);
    }

    @Override
    public SFileValue getValue() {
        return value;
    }

    @Override
    public void setValue(SFileValue value) {
        this.value = value;
        String path = value == null ? null : value.getPath();
        if (path == null) {
            setImageDrawable(null);
        } else if (path.startsWith("http")) {
            Single.fromCallable(() -> download(path))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setImageBitmap, error -> Timber.e(error, "Image %s", path));
        } else {
            setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    private static Bitmap download(String url) throws Exception {
        try (Response response = HttpClientFactory.createHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return BitmapFactory.decodeStream(response.body().byteStream());
        }
    }
}
