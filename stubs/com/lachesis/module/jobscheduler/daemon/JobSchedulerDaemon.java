/*
 * Stand-in for the keep-alive library's job service (outside code, not served): the JobService that the
 * periodic keep-alive job runs. Each run is told to KeepAliveScheduler (sendJobRun).
 */
package com.lachesis.module.jobscheduler.daemon;

import android.app.job.JobParameters;
import android.app.job.JobService;

import ms.keepalive2.KeepAliveScheduler;

public class JobSchedulerDaemon extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        KeepAliveScheduler.sendJobRun(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
