package serverstub;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's job scheduler (set in robolectric.properties): Robolectric's keeps an enqueued job
 * but drops the work given with it; this one also keeps the work, addressed to the job's service,
 * for AppHost.runServices to run.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class ShadowJobWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    private static final List<Intent> work = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
        synchronized (work) {
            work.add(new Intent(item.getIntent()).setComponent(job.getService()));
        }
        return super.enqueue(job, item);
    }

    static List<Intent> take() {
        synchronized (work) {
            List<Intent> taken = new ArrayList<>(work);
            work.clear();
            return taken;
        }
    }

    @Resetter
    public static void reset() {
        take();
    }
}
