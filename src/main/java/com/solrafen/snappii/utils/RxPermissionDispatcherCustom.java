package com.solrafen.snappii.utils;

import io.reactivex.Single;

import snappii.store2phone.com.permissiondispatcher.PermissionsReport;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * Asks the host activity for runtime permissions and gives the report on them.
 */
public class RxPermissionDispatcherCustom {
    private final RxPermissionDispatcherActivity activity;

    public RxPermissionDispatcherCustom(RxPermissionDispatcherActivity activity) {
        this.activity = activity;
    }

    public Single<PermissionsReport> requestReport(String... permissions) {
        // The activity asks for the permissions and answers; this class only forwards them.
        return activity.requestPermissionsReport(permissions);
    }
}
