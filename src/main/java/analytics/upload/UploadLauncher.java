package analytics.upload;

import android.content.Context;
import android.os.Bundle;

import app.analytics.ThreadPools;
import app.net.HttpTask;
import app.net.Result;
import app.prefs.BundleUtils;
import app.prefs.DeviceIds;
import ms.app.AppContext;
import ms.stats.ConfigWrapper;

/**
 * Uploads a status bundle as a batch with no events, on the shared executor, and reports the
 * result code (0 = accepted) to the callback.
 */
public class UploadLauncher {

    public interface ResultCallback {
        void onResult(int result);
    }

    public static void start(final Bundle status, final ConfigWrapper config, final ResultCallback callback) {
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.getContext();
                EventBatch batch = new EventBatch(null, status, DeviceIds.generateToken(context), 0);
                // Send type 2 marks a status report; the dispatchers' getType() gives 0 and 1.
                UploadRequest request = new UploadRequest(context, config, batch, 2);
                Result result = new HttpTask<>(context, request, new ConfigParser(context, batch)).execute();
                callback.onResult(result.code);
                BundleUtils.recordResult(result.code, request.getServerUrl());
            }
        });
    }
}
