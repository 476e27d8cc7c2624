/*
 * Stand-in for the keep-alive library's job service (outside code, not served): the JobService that the
 * periodic keep-alive job runs. Each run is told to KeepAliveScheduler (sendJobRun); a run that throws is
 * reported through KeepAliveScheduler.reportFailure with its message.
 */
package com.lachesis.module.jobscheduler.daemon;

import android.app.job.JobParameters;
import android.app.job.JobService;

import ms.keepalive2.KeepAliveScheduler;

public class JobSchedulerDaemon extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            KeepAliveScheduler.sendJobRun(this);
        } catch (Throwable e) {
            KeepAliveScheduler.reportFailure(this, "onStartJob: " + e.getMessage());
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
