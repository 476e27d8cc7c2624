/*
 * Sends an activation-success signal as an app-scoped broadcast and hands it to a static
 * ActivateListener. sendBroadcastReferrer sends the intent to this package, and register installs
 * a receiver for the same action. onReceive forwards the success to the listener, and first
 * rebroadcasts it locally when reporting is enabled.
 */
package ms.referrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import activate.ActivateListener;
import ms.app.AppContext;
import app.identity.StartupManager;

/**
 * 应用接收并触发的广播
 */
public class ReferrerReceiver extends BroadcastReceiver {

    private static final String ACTION = "6.ed4da08-fcfe-43c9-ac6c-7e9ce1ace8a5";

    private static final String EXTRA_ACTION_NAME = "extra_action_name";

    private static final String EXTRA_ACTION_DATA = "extra_action_data";

    /**
     * Static, so every registered receiver shares it; it must be set through setListener before
     * the broadcast arrives, or the success is dropped.
     */
    public static ActivateListener listener;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(ACTION)) {
            String actionName = intent.getStringExtra(EXTRA_ACTION_NAME);
            String actionData = intent.getStringExtra(EXTRA_ACTION_DATA);
            // Only the success action name is acted on; empty or other names are ignored.
            if (TextUtils.isEmpty(actionName)) {
                return;
            }
            if (actionName.equals(ReferrerReceiver.SUCC_ACTION)) {
                if (AppContext.isReportEnabled()) {
                    StartupManager.sendLocalBroadcast(SUCC_ACTION, "");
                }

                // True only when the sender passed exactly referrer as the action data; null gives
                // false.
                boolean viaRf = (actionData != null) && actionData.equals("referrer");

                // Read once into a local so that a concurrent setListener(null) cannot clear it
                // between the null check and the call.
                ActivateListener listener = ReferrerReceiver.listener;
                if (listener != null) {
                    listener.onActivateSuccess(viaRf);
                }
            }
        }
    }

    public static void register(Context context) {
        try {
            IntentFilter filter = new IntentFilter(ACTION);
            ReferrerReceiver activateReceiver = new ReferrerReceiver();
            // From Android 13 a runtime receiver must state its export flag; not exported limits
            // it to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(activateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(activateReceiver, filter);
            }
        } catch (Exception e) {
        }
    }

    public static void sendBroadcastReferrer(Context context, String actionData) {
        Intent intent = new Intent(ACTION);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_ACTION_NAME, SUCC_ACTION);
        intent.putExtra(EXTRA_ACTION_DATA, actionData);
        context.sendBroadcast(intent);
    }

    public static void setListener(ActivateListener listener) {
        ReferrerReceiver.listener = listener;
    }

    private static final String SUCC_ACTION = "reg_success";
}
