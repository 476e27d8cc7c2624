package app.identity;

import android.content.Context;
import android.content.Intent;

import ms.app.AppContext;

/** Tells the app's own receivers of a startup step: a broadcast with the step as its action, kept in the package. */
public class StartupManager {

    public static final String EXTRA_DATA = "data";

    public static void sendLocalBroadcast(String action, String data) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_DATA, data);
        context.sendBroadcast(intent);
    }
}
