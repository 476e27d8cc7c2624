/*
 * Job the library runs for the sync tag; it passes its extras to ScheduleManager.runJob and always
 * reports success.
 */
package app.job;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;

public class TaskJob extends Job {
    @NonNull
    @Override
    public Result onRunJob(@NonNull Params params) {
        ScheduleManager.getInstance().runJob("from_task_job",params.getExtras());
        return Result.SUCCESS;
    }
}
