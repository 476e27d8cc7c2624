/*
 * Keeps a periodic JobScheduler job registered and relays job events back to a single app-wide
 * callback. start registers a receiver for the keep-alive broadcast and posts a delayed schedule
 * message to a main-thread handler. The handler builds and schedules the job, retrying once if it
 * is rejected. The job side calls sendJobRun or reportFailure, which broadcast within the app
 * package, and the receiver turns those broadcasts into callback calls. stop marks the instance
 * stopped and queues a release that cancels the job and unregisters the receiver; the job id and
 * the callback are static and shared.
 */
package ms.keepalive2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import com.lachesis.common.AppConfig;
import com.lachesis.common.PermissionUtil;
import com.lachesis.module.jobscheduler.JobSchedulerCallback;
import com.lachesis.module.jobscheduler.daemon.JobSchedulerDaemon;

import app.daemon.DaemonServiceFactory;
import app.daemon.ServiceLauncher;
import app.daemon2.DaemonManager;

public class KeepAliveScheduler {

   /**
    * Forwards keep-alive broadcasts to the static callback while its scheduler is live.
    */
   public static class CallbackReceiver extends BroadcastReceiver {

      public KeepAliveScheduler owner;

      public CallbackReceiver(KeepAliveScheduler owner) {
         this.owner = owner;
      }

      public static KeepAliveScheduler setOwner(CallbackReceiver receiver, KeepAliveScheduler value) {
         receiver.owner = value;
         return value;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         // The state check drops broadcasts as soon as stop runs, before the release message has
         // unregistered this receiver.
         if (null == owner || KeepAliveScheduler.getState(owner) == 2) {
            return;
         }

         JobSchedulerCallback callback = KeepAliveScheduler.getCallback();
         if (null == callback) {
            return;
         }

         // A missing method extra gives -1, which, like any unknown value, is ignored.
         int methodType = intent.getIntExtra("method", -1);
         switch (methodType) {
         case ACTION_CALLBACK_JOB_RUN: {
            callback.onJobRun();
            break;
         }

         case ACTION_CALLBACK_FAILED: {
            String errorMsg = intent.getStringExtra("message");
            callback.onFailed(errorMsg);
            break;
         }

         default:
            break;
         }
      }
   }

   public static class SchedulerHandler extends Handler {

      public KeepAliveScheduler owner;

      public SchedulerHandler(KeepAliveScheduler owner) {
         // Bound to the main looper, so scheduling and release run one after another on the main
         // thread.
         super(Looper.getMainLooper());

         this.owner = owner;
      }

      @Override
      public void handleMessage(Message msg) {
         switch (msg.what) {
         case MSG_SCHEDULE: {
            // The first schedule from start carries arg1 1 and the retry carries 0, so a rejected
            // job is retried at most once.
            schedule(msg.arg1 == 1);
            break;
         }

         case MSG_RELEASE: {
            release();
            break;
         }

         default:
            break;
         }
      }

      /**
       * Does nothing when a job with the current id is already pending, so repeated calls do not
       * reschedule it.
       */
      private void schedule(boolean isHighPriority) {
         Context context = KeepAliveScheduler.getContext(owner);

         boolean scheduled = KeepAliveScheduler.checkScheduled(context);
         if (Build.VERSION.SDK_INT >= 21 && !scheduled) {
            JobScheduler jobScheduler;
            try {
               jobScheduler =
                  (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            } catch (Exception e) {
               // Failure to get the job service is logged only when an analytics listener is set,
               // and the schedule is abandoned without a retry.
               if (null != DaemonManager.getAnalyticsListener()) {
                  final int LOG_TYPE_START_FAIL_EX = 67255413;
                  Bundle reportData = AppConfig.Analytics.createStartFailBundle(
                     JobSchedulerDaemon.class.getName(), "initJobService: " + e.getMessage());
                  AppConfig.Analytics.log(LOG_TYPE_START_FAIL_EX, reportData);
               }
               return;
            }

            JobInfo.Builder builder = new JobInfo.Builder(KeepAliveScheduler.getJobId(),
               new ComponentName(context, DaemonServiceFactory.createProvider().getJobService()));

            // Two minutes is the floor: a configured 60000 ms still gives 120000, while 300000 is
            // used as is.
            long intervalMillis = 2 * 60 * 1000;
            JobConfig config = KeepAliveScheduler.getConfig(owner);
            if (null != config) {
               long configuredInterval = config.getIntervalMillis();
               if (configuredInterval >= intervalMillis) {
                  intervalMillis = configuredInterval;
               }
            }

            builder.setPeriodic(intervalMillis);
            // Persistence across reboot is requested only when the boot permission is held, since
            // JobScheduler refuses persisted jobs without it.
            if (PermissionUtil.hasPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED, context)) {
               builder.setPersisted(true);
            }

            try {
               JobInfo jobInfo = builder.build();
               jobScheduler.schedule(jobInfo);
            } catch (IllegalArgumentException e) {
               // A rejected first attempt is retried after 20 seconds; a rejected retry becomes a
               // failure broadcast that this receiver passes to onFailed.
               if (isHighPriority) {
                  removeMessages(MSG_SCHEDULE);
                  sendMessageDelayed(obtainMessage(MSG_SCHEDULE, 0, 0), 20 * 1000);
               } else {
                  KeepAliveScheduler.reportThrowable(context, e);
               }
            }
         }
      }

      /**
       * Cancels the job, unregisters and detaches the receiver, then drops the owner so a second
       * release returns at once.
       */
      private void release() {
         if (null == owner) {
            return;
         }

         Context context = KeepAliveScheduler.getContext(owner);

         cancelJob(context);

         if (null != KeepAliveScheduler.getReceiver(owner)) {
            try {
               context.unregisterReceiver(KeepAliveScheduler.getReceiver(owner));
            } catch (Exception ignored) {
            }
            // Clearing the receiver's owner makes any broadcast still in flight return early.
            CallbackReceiver.setOwner(KeepAliveScheduler.getReceiver(owner), null);
            KeepAliveScheduler.setReceiver(owner, null);
         }

         owner = null;
      }

   }

   /**
    * The sender and the receiver both use this action, which is built from the manager's class
    * name.
    */
   public static final String ACTION_KEEP_ALIVE = KeepAliveManager.class.getName() + "_" + "keep_alive_callback";

   private static final int ACTION_CALLBACK_JOB_RUN = 1;
   private static final int ACTION_CALLBACK_FAILED = 2;

   private static final int MSG_SCHEDULE = 11;
   private static final int MSG_RELEASE = 12;

   /**
    * Shared by all instances and read on each broadcast, so it can be set before or after start.
    */
   public static JobSchedulerCallback callback;

   /**
    * start replaces this with a positive configured id and stop leaves it as is, so cancelJob and
    * isJobScheduled use the latest id.
    */
   public static int jobId = 39610;

   /**
    * Keeps the application context where one exists, so the scheduler does not hold the caller's
    * own context; state starts at 0.
    */
   public KeepAliveScheduler(Context context) {
      // Hold application context.
      Context tmpContext = context.getApplicationContext();
      if (null == tmpContext) {
         tmpContext = context;
      }
      this.context = tmpContext;

      config = null;
      receiver = null;
      state = 0;

      handler = new SchedulerHandler(this);
   }

   public Context context;
   public JobConfig config;
   public CallbackReceiver receiver;
   /**
    * 0 means new, 1 started and 2 stopped; only a new instance can start.
    */
   public int state;

   public Handler handler;

   /**
    * These static accessors let the nested receiver and handler read and write the owner's fields.
    */
   public static int getState(KeepAliveScheduler owner) {
      return owner.state;
   }

   public static int getJobId() {
      return jobId;
   }

   public static CallbackReceiver getReceiver(KeepAliveScheduler owner) {
      return owner.receiver;
   }

   public static CallbackReceiver setReceiver(KeepAliveScheduler owner, CallbackReceiver value) {
      owner.receiver = value;
      return value;
   }

   public static JobSchedulerCallback getCallback() {
      return callback;
   }

   public static JobConfig getConfig(KeepAliveScheduler owner) {
      return owner.config;
   }

   public static Context getContext(KeepAliveScheduler owner) {
      return owner.context;
   }

   public static boolean checkScheduled(Context context) {
      return isJobScheduled(context);
   }

   public static void reportThrowable(Context context, Throwable e) {
      reportStackTrace(context, e);
   }

   public static void reportStackTrace(Context context, Throwable e) {
      // Builds the message followed by one line per stack frame and sends the result as a failure
      // broadcast.
      StringBuilder buffer = new StringBuilder(e.getMessage());
      StackTraceElement[] elements = e.getStackTrace();
      for (StackTraceElement element : elements) {
         buffer.append('\n').append(element.toString());
      }
      KeepAliveScheduler.reportFailure(context, buffer.toString());
   }

   /**
    * Cancels by the current static id; below API 21 there is nothing to cancel.
    */
   public static void cancelJob(Context context) {
      if (Build.VERSION.SDK_INT >= 21) {
         JobScheduler jobScheduler =
            (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
         jobScheduler.cancel(KeepAliveScheduler.getJobId());
      }
   }

   /**
    * 创建KeepAliveScheduler实例.
    *
    * @param context 上下文.
    * @return KeepAliveScheduler实例.
    */
   public static KeepAliveScheduler create(Context context) {
      return new KeepAliveScheduler(context);
   }

   /**
    * JobService的回调设置.
    *
    * @param callback 回调.
    */
   public static void setCallback(JobSchedulerCallback callback) {
      KeepAliveScheduler.callback = callback;
   }

   /**
    * 启动Job.
    *
    * @param config 配置.
    */
   public synchronized void start(JobConfig.ConfigBuilder config) {
      // A second start, or a start after stop, returns without effect.
      if (0 != state) {
         return;
      }

      state = 1;

      if (null != config) {
         this.config = config.build();
         // An id of 0 or less leaves the current static id in place.
         if (this.config.getJobId() > 0) {
            jobId = this.config.getJobId();
         }
      }

      receiver = new CallbackReceiver(this);
      IntentFilter filter = new IntentFilter(ACTION_KEEP_ALIVE);
      // From API 33 the receiver is registered as not exported, so other apps cannot send to it.
      if (Build.VERSION.SDK_INT >= 33) {
         context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         context.registerReceiver(receiver, filter);
      }

      // The first schedule waits 1.5 seconds and is marked high priority, so it may retry once.
      handler.sendMessageDelayed(handler.obtainMessage(MSG_SCHEDULE, 1, 0), 1500);
   }

   /**
    * 停止Job.
    */
   public synchronized void stop() {
      // Setting the state first silences the receiver at once, and clearing the queue keeps a
      // pending schedule or retry from running after release.
      state = 2;

      handler.removeCallbacksAndMessages(null);

      handler.sendEmptyMessage(MSG_RELEASE);
   }

   /**
    * 发送JobService触发广播.
    *
    * @param context 上下文
    */
   public static void sendJobRun(Context context) {
      if (null == context) {
         return;
      }

      // setPackage keeps the broadcast inside this app, where the receiver calls onJobRun.
      Intent intent = new Intent(ACTION_KEEP_ALIVE);
      intent.putExtra("method", ACTION_CALLBACK_JOB_RUN);
      intent.setPackage(context.getPackageName());
      ServiceLauncher
         .sendBroadcastSafely(context, intent, JobSchedulerDaemon.class.getName());
   }

   /**
    * 发送JobService异常广播.
    *
    * @param context 上下文
    * @param message 异常信息
    */
   public static void reportFailure(Context context, String message) {
      if (null == context) {
         return;
      }

      // Carries the message text for the receiver to pass to onFailed.
      Intent intent = new Intent(ACTION_KEEP_ALIVE);
      intent.putExtra("method", ACTION_CALLBACK_FAILED);
      intent.putExtra("message", message);
      intent.setPackage(context.getPackageName());
      ServiceLauncher.sendBroadcastSafely(context, intent, JobSchedulerDaemon.class.getName());
   }

   /**
    * 注意: 新建的 Job 已有唯一id，基于这个id可以查询其是否在调度器中.
    *
    * @param context 上下文.
    * @return true or false.
    */
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public static boolean isJobScheduled(Context context) {
      // Returns true only when a pending job has the current id; a lookup error is logged and
      // counted as not scheduled, so schedule will try again.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
         return false;
      }

      try {
         JobScheduler jobScheduler =
            (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
         List<JobInfo> allJobs = jobScheduler.getAllPendingJobs();
         for (JobInfo jobInfo : allJobs) {
            if (jobInfo.getId() == KeepAliveScheduler.getJobId()) {
               return true;
            }
         }
      } catch (Exception e) {
         if (null != DaemonManager.getAnalyticsListener()) {
            final int LOG_TYPE_START_FAIL_EX = 67255413;
            Bundle reportData = AppConfig.Analytics.createStartFailBundle(
               JobSchedulerDaemon.class.getName(), "isJobAvailable: " + e.getMessage());
            AppConfig.Analytics.log(LOG_TYPE_START_FAIL_EX, reportData);
         }
      }

      return false;
   }

}
