/*
 * Carries the polling interval and the job id for the keep-alive job, set through a chained
 * builder.
 */
package ms.keepalive2;

public class JobConfig {

   public static class ConfigBuilder {

      /**
       * Defaults to 2 minutes; a jobId left at 0 keeps the scheduler's own id.
       */
      public long intervalMillis = 2 * 60 * 1000;

      public int jobId;

      /**
       * 设置轮询间隔.
       *
       * @param intervalMillis 间隔, ms.
       * @return {@code ConfigBuilder}.
       */
      public ConfigBuilder setIntervalMillis(long intervalMillis) {
         this.intervalMillis = intervalMillis;
         return this;
      }

      /**
       * 设置Job id.
       *
       * @param jobId Job id.
       * @return {@code ConfigBuilder}.
       */
      public ConfigBuilder setJobId(int jobId) {
         this.jobId = jobId;
         return this;
      }

      public JobConfig build() {
         return new JobConfig(this);
      }

   }

   /**
    * The built config keeps the builder itself, so later setter calls on it change what the
    * getters return.
    */
   public JobConfig.ConfigBuilder config;

   public long getIntervalMillis() {
      return config.intervalMillis;
   }

   public int getJobId() {
      return config.jobId;
   }

   public JobConfig(ConfigBuilder config) {
      this.config = config;
   }

}
