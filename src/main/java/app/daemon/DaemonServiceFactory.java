package app.daemon;

import android.app.Service;

import com.lachesis.module.jobscheduler.daemon.JobSchedulerDaemon;

/** Names the daemon's service classes; the keep-alive job runs in its job service. */
public class DaemonServiceFactory {

    public static DaemonServiceFactory createProvider() {
        return new DaemonServiceFactory();
    }

    public Class<? extends Service> getJobService() {
        return JobSchedulerDaemon.class;
    }
}
