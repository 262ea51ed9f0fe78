package snappii.store2phone.com.permissiondispatcher;

import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

/**
 * Stand-in for the maker's permission library (not available): an activity that asks Android for
 * runtime permissions and reports the answers as Rx results.
 */
public class RxPermissionDispatcherActivity extends AppCompatActivity {

    private final Map<Integer, SingleSubject<Boolean>> pending = new HashMap<>();
    private int nextRequestCode = 4000;

    /**
     * True once the permission is granted; asks the user when it is not yet.
     */
    public Single<Boolean> requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return Single.just(true);
        }
        SingleSubject<Boolean> answer = SingleSubject.create();
        int requestCode = nextRequestCode++;
        pending.put(requestCode, answer);
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return answer;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SingleSubject<Boolean> answer = pending.remove(requestCode);
        if (answer != null) {
            answer.onSuccess(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
