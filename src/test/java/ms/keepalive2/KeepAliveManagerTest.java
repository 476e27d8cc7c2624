/*
 * Drives KeepAliveManager under Robolectric through a whole cycle of start, job run, failure
 * report and stop, checking the JobScheduler state after each step. A callback records each
 * onJobRun and onFailed as text in calls, so the deliveries and their order can be compared.
 * Starting twice with one config still ends with one pending job, and that job appears only after
 * between 1.4 and 1.6 seconds of looper time. After stop, no job and no callback receiver remain,
 * so a later job-run signal reaches no callback.
 */
package ms.keepalive2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.lachesis.module.jobscheduler.JobSchedulerCallback;
import com.lachesis.module.jobscheduler.daemon.JobSchedulerDaemon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveManagerTest {

    private final List<String> calls = new ArrayList<>();

    @Test
    public void schedulesRunsAndStops() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Stops first and drains the looper so that no job or receiver from an earlier start is
        // still present when the counts are checked.
        KeepAliveManager.stop(app);
        ShadowLooper.idleMainLooper();
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        KeepAliveManager.setCallback(new JobSchedulerCallback() {
            public void onJobRun() {
                calls.add("run");
            }

            public void onFailed(String message) {
                calls.add("failed " + message);
            }
        });
        JobConfig.ConfigBuilder config = new JobConfig.ConfigBuilder().setJobId(777).setIntervalMillis(20 * 60 * 1000);
        KeepAliveManager.start(app, config);
        // The second start is a duplicate; the later pending-job count of one shows that it adds
        // no second job.
        KeepAliveManager.start(app, config);
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1, jobs.getAllPendingJobs().size());
        JobInfo job = jobs.getPendingJob(777);
        assertEquals(JobSchedulerDaemon.class.getName(), job.getService().getClassName());
        assertEquals(20 * 60 * 1000, job.getIntervalMillis());
        assertTrue(job.isPeriodic() && job.isPersisted());

        // onStartJob is called directly, with null parameters, in place of the system starting the
        // daemon service.
        Robolectric.setupService(JobSchedulerDaemon.class).onStartJob(null);
        KeepAliveScheduler.reportFailure(app, "boom");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("run", "failed boom"), calls);

        KeepAliveManager.stop(app);
        ShadowLooper.idleMainLooper();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(wrapper.broadcastReceiver instanceof KeepAliveScheduler.CallbackReceiver);
        }
        KeepAliveScheduler.sendJobRun(app);
        ShadowLooper.idleMainLooper();
        assertEquals(2, calls.size());

        // Without RECEIVE_BOOT_COMPLETED the job is still scheduled, but it is not persisted.
        shadowOf(app).denyPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        KeepAliveManager.start(app, new JobConfig.ConfigBuilder().setJobId(778));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(jobs.getPendingJob(778).isPersisted());
        KeepAliveManager.stop(app);
        ShadowLooper.idleMainLooper();
    }
}
