/*
 * Owns a worker thread whose handler delays a secondary ad launch. sendDelayedRequest posts
 * message 7, and five seconds later, on that thread, SecondaryAdLauncher receives the message data
 * together with this channel.
 */
package ms.events;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import ms.adlaunch.DefaultIntervalChecker;
import ms.adlaunch.IntervalChecker;
import ms.adlaunch.SecondaryAdLauncher;
import ms.alarm.AlarmRequest;
import app.config.ConfigKey;

public class AlexDispatcher extends EventChannel {

    /**
     * Bound to the worker looper; message 7 is the only code it acts on.
     */
    public Handler handler;

    public AlexDispatcher() {
        // 启动一个线程
        HandlerThread eventThread = new HandlerThread("");
        eventThread.start();
        Looper workerLooper = eventThread.getLooper();
        initHandler(workerLooper);
    }

    @Override
    public String getSessionId() {
        return "";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getName() {
        return "";
    }

    public final void initHandler(Looper workerLooper) {
        handler = new Handler(workerLooper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 7: {
                        new SecondaryAdLauncher().showSecondary(msg.getData(), AlexDispatcher.this);
                        break;
                    }
                }
            }
        };
    }

    public static AlexDispatcher createInstance() {
        return new AlexDispatcher();
    }

    public final IntervalChecker createIntervalChecker() {
        return new DefaultIntervalChecker();
    }

    /**
     * Does nothing while ENABLE_ALEX is off. Removing any pending 7 first means repeated calls
     * within five seconds collapse into one launch, carrying the latest adMode and a fresh
     * interval checker.
     */
    public final void sendDelayedRequest(int adMode) {
        // SDK远程控制能力的判断
        if (!ConfigKey.ENABLE_ALEX.isEnabled()) {
            return;
        }
        handler.removeMessages(7);
        AlarmRequest request = AlarmRequest.of(createIntervalChecker());
        Bundle bundle = new Bundle();
        bundle.putParcelable("kc1", request);
        bundle.putInt("kc2", adMode);
        Message msg = handler.obtainMessage();
        msg.what = 7;
        msg.setData(bundle);
        handler.sendMessageDelayed(msg, 5000L);
    }
}
