/*
 * Stand-in for the keep-alive library's job callback (outside code, not served): what the app is told
 * when its periodic keep-alive job runs or fails.
 */
package com.lachesis.module.jobscheduler;

public interface JobSchedulerCallback {

    void onJobRun();

    void onFailed(String message);
}
