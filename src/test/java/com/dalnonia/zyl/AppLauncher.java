package com.dalnonia.zyl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.config2.SdkInitializer;
import ms.sdk.ConfigManager;

/**
 * The app's start under Robolectric, as Android starts it: the application and the manifest's
 * providers first, then the launcher activity through its lifecycle. It prints what the activity
 * shows. Run it with `mvn -q test -Dtest=AppLauncher` (see README.md). While it waits, it runs the
 * scheduled jobs whose time has come, the part of Android's job scheduler that Robolectric leaves out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /** When each JobScheduler job was first seen or last run, by job id. */
    private final Map<Integer, Long> jobTimes = new HashMap<>();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        // Android grants the install-time permissions at install; the runtime ones stay for the app to ask.
        for (String permission : info.requestedPermissions) {
            if (!permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !permission.equals(Manifest.permission.POST_NOTIFICATIONS)) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            }
        }
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        System.out.println("SDK started: " + SdkInitializer.isInitialized()
                + ", config " + ConfigManager.current().getConfig().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName() + " resumed, keep screen on: "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
        print(activity.getWindow().getDecorView(), "");
        System.out.println("Channel: " + AppActivity.getChannelName() + ", video ready: " + AppActivity.checkVideo());
        AppActivity.onEvent("launcher", "start", "shown");
        long waitUntil = System.currentTimeMillis() + Long.getLong("launcher.waitMillis", 0L);
        while (System.currentTimeMillis() < waitUntil) {
            // Moves the main looper's clock with real time, so the dispatchers' delayed sends run.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            runDueJobs(context);
            Thread.sleep(200);
        }
        controller.pause().stop().destroy();
    }

    /** Runs android-job's jobs through the library's own proxy, JobScheduler's others through their JobService. */
    private void runDueJobs(Context context) throws Exception {
        long now = System.currentTimeMillis();
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            if (now >= request.getScheduledAt() + request.getStartMs()) {
                new JobProxy.Common(context, new JobCat("launcher"), request.getJobId()).executeJobRequest(request, null);
            }
        }
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            String service = job.getService().getClassName();
            long since = jobTimes.computeIfAbsent(job.getId(), id -> now);
            if (service.startsWith("com.evernote.android.job.")
                    || now < since + (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis())) {
                continue;
            }
            jobTimes.put(job.getId(), now);
            Robolectric.setupService(Class.forName(service).asSubclass(JobService.class)).onStartJob(null);
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? " visible" : " hidden"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
