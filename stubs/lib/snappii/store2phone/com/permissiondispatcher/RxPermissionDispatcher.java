package snappii.store2phone.com.permissiondispatcher;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Stand-in for the maker's permission library: Android's answer to whether a denied permission
 * may still be explained and asked again (false once the user chose never to be asked).
 */
public class RxPermissionDispatcher {

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
