/*
 * Builds a TaskJob for the tag "uTag.uTagJob" only, so JobManager runs the sync job; any other tag
 * gets null, leaving it to other creators.
 */
package app.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class TaskJobCreator implements JobCreator {
    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case "uTag.uTagJob":
                return new TaskJob();
            default:
                return null;
        }
    }
}
