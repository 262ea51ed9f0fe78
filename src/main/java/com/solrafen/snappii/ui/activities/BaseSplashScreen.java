package com.solrafen.snappii.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Loads the app's config off the main thread, then opens the main screen; when the config can't
 * be loaded it says why and stays.
 */
public class BaseSplashScreen extends AppCompatActivity {

    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        loading = Single.fromCallable(() -> SnappiiApplication.getInstance().loadConfig())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }, this::showLoadError);
    }

    private void showLoadError(Throwable error) {
        Timber.e(error, "The config could not be loaded");
        findViewById(R.id.splash_progress).setVisibility(View.GONE);
        TextView message = findViewById(R.id.splash_message);
        message.setText(getString(R.string.loadError, error.getMessage()));
    }

    @Override
    protected void onDestroy() {
        loading.dispose();
        super.onDestroy();
    }
}
