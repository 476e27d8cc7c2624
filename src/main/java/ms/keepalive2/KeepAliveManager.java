/*
 * Holds one lazily created scheduler for the process and routes start, stop and callback setup to
 * it.
 */
package ms.keepalive2;

import android.content.Context;

import com.lachesis.module.jobscheduler.JobSchedulerCallback;

public class KeepAliveManager {

   public static KeepAliveScheduler scheduler;

   /**
    * 启动调度.
    *
    * @param context 上下文.
    * @param config Job的配置.
    */
   public static void start(Context context, JobConfig.ConfigBuilder config) {
      KeepAliveManager.getScheduler(context).start(config);
   }

   /**
    * 取消调度.
    *
    * @param context 上下文.
    */
   public static void stop(Context context) {
      // The pending job is cancelled even when no scheduler exists in this process.
      KeepAliveScheduler.cancelJob(context);

      synchronized (KeepAliveManager.class) {
         if (null != scheduler) {
            scheduler.stop();
         }

         // Dropping the stopped instance lets a later start create a fresh one, because a stopped
         // scheduler ignores start.
         scheduler = null;
      }
   }

   /**
    * jobService的回调设置.
    *
    * @param callback 回调.
    */
   public static void setCallback(JobSchedulerCallback callback) {
      KeepAliveScheduler.setCallback(callback);
   }

   /**
    * Creates the scheduler on first use; after stop, the next call makes a new one.
    */
   public static KeepAliveScheduler getScheduler(Context context) {
      if (null == scheduler) {
         synchronized (KeepAliveManager.class) {
            if (null == scheduler) {
               scheduler = KeepAliveScheduler.create(context);
            }
         }
      }

      return scheduler;
   }

}
