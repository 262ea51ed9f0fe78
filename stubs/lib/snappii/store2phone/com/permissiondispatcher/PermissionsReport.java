package snappii.store2phone.com.permissiondispatcher;

import java.util.List;

/**
 * Stand-in for the maker's permission library: the answer to a permission request. A denied
 * permission may be asked again unless the user said never to ask
 * (RxPermissionDispatcher.shouldShowRequestPermissionRationale tells which).
 */
public class PermissionsReport {
    private final boolean inManifest;
    private final List<String> denied;

    PermissionsReport(boolean inManifest, List<String> denied) {
        this.inManifest = inManifest;
        this.denied = denied;
    }

    public boolean isAllPermissionsContainsInManifest() {
        return inManifest;
    }

    public boolean isAllPermissionsGranted() {
        return denied.isEmpty();
    }

    /**
     * The permissions that were not granted.
     */
    public Iterable<String> getDangerousPermissionName() {
        return denied;
    }
}
