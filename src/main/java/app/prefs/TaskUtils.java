/*
 * Runs a continuation after a delay on ThreadPools.executor using bolts Task, and chains a final
 * step that reads the resulting task's error.
 */
package app.prefs;

import app.analytics.ThreadPools;
import bolts.Continuation;
import bolts.Task;

public class TaskUtils {

  /**
   * 处理任务的存在的异常
   */
  public static void handleTaskError(Task<?> task) {
    checkTaskError(task);
  }

  /**
   * checkTaskError
   */
  public static <T> void checkTaskError(Task<T> task) {
    // A null task is ignored; otherwise the error is read and discarded.
    if (task == null) {
      return;
    }
    task.getError();
  }

  /**
   * Task.delay takes milliseconds. The caller's continuation runs on ThreadPools.executor, and the
   * appended step then checks the task that continuation produced.
   */
  public static void runDelayed(long fireAfter, Continuation<Void, Void> continuation) {
    Task.delay(fireAfter)
      .continueWith(continuation, ThreadPools.executor)
      .continueWith(new Continuation<Void, Object>() {
        @Override
        public Object then(Task<Void> task){
          handleTaskError(task);
          return null;
        }
      });
  }
}
