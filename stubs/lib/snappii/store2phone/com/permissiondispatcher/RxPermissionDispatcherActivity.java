package snappii.store2phone.com.permissiondispatcher;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

/**
 * Stand-in for the maker's permission library (not available): an activity that asks Android for
 * runtime permissions and reports the answers as Rx results.
 */
public class RxPermissionDispatcherActivity extends AppCompatActivity {

    private final Map<Integer, SingleSubject<PermissionsReport>> pending = new HashMap<>();
    private final Map<Integer, List<String>> asked = new HashMap<>();
    private int nextRequestCode = 4000;

    /**
     * True once the permission is granted; asks the user when it is not yet.
     */
    public Single<Boolean> requestPermission(String permission) {
        return requestPermissionsReport(permission).map(PermissionsReport::isAllPermissionsGranted);
    }

    /**
     * The report on the permissions: Android asks the user for those not granted yet (none when
     * one is missing from the manifest, as Android would refuse it).
     */
    public Single<PermissionsReport> requestPermissionsReport(String... permissions) {
        List<String> denied = denied(Arrays.asList(permissions));
        boolean inManifest = declared(permissions);
        if (denied.isEmpty() || !inManifest) {
            return Single.just(new PermissionsReport(inManifest, denied));
        }
        SingleSubject<PermissionsReport> answer = SingleSubject.create();
        int requestCode = nextRequestCode++;
        pending.put(requestCode, answer);
        asked.put(requestCode, denied);
        ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), requestCode);
        return answer;
    }

    private List<String> denied(List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private boolean declared(String... permissions) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(permissions));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SingleSubject<PermissionsReport> answer = pending.remove(requestCode);
        if (answer != null) {
            // An interrupted request comes back without results: what is still not granted is denied.
            answer.onSuccess(new PermissionsReport(true, denied(asked.remove(requestCode))));
        }
    }
}
