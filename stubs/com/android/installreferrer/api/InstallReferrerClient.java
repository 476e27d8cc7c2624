/*
 * Stand-in for the store's install-referrer client library (outside code, not served). There is no store
 * service here: the answer comes from the run's own input, the file "install_referrer.properties" in the
 * app's files dir (Context.getFilesDir()), in java.util.Properties form:
 *   responseCode=0            the setup answer (0 = OK; any other number is passed on as the failure code)
 *   referrer=<text>           the install referrer
 *   clickTime=<seconds>       the referrer click time
 *   installTime=<seconds>     the install begin time
 * Without that file the service is taken as unavailable (SERVICE_UNAVAILABLE). startConnection reads the
 * file and answers the listener at once, on the caller's thread.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class InstallReferrerClient {

    public static final String INPUT_FILE = "install_referrer.properties";

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
    }

    public static final class Builder {

        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Context context;
    private ReferrerDetails details;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public void startConnection(InstallReferrerStateListener listener) {
        int responseCode = InstallReferrerResponse.SERVICE_UNAVAILABLE;
        File file = new File(context.getFilesDir(), INPUT_FILE);
        if (file.exists()) {
            Properties input = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                input.load(in);
                responseCode = Integer.parseInt(input.getProperty("responseCode", "0").trim());
                if (responseCode == InstallReferrerResponse.OK) {
                    details = new ReferrerDetails(input.getProperty("referrer", ""),
                        Long.parseLong(input.getProperty("clickTime", "0").trim()),
                        Long.parseLong(input.getProperty("installTime", "0").trim()));
                }
            } catch (Exception e) {
                responseCode = InstallReferrerResponse.SERVICE_UNAVAILABLE;
            }
        }
        listener.onInstallReferrerSetupFinished(responseCode);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (details == null) {
            throw new RemoteException("not connected");
        }
        return details;
    }

    public void endConnection() {
        details = null;
    }
}
