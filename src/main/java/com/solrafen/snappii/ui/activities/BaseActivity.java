package com.solrafen.snappii.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * An activity of the app: it may ask for runtime permissions, builds its content in
 * handleCreate, in the window's content container, and goes back through onBack.
 */
public abstract class BaseActivity extends RxPermissionDispatcherActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleCreate(getIntent(), savedInstanceState);
    }

    /**
     * Builds the screen; savedInstanceState is null unless the activity is made again.
     */
    public void handleCreate(Intent intent, Bundle savedInstanceState) {
    }

    public void inflateContent(int layoutRes) {
        getLayoutInflater().inflate(layoutRes, getContentContainer(), true);
    }

    public ViewGroup getContentContainer() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    protected void onBack() {
        super.onBackPressed();
    }
}
