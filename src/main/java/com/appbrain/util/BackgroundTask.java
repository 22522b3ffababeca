package com.appbrain.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work done on a background thread, whose result is handed to the UI thread.
 */
public abstract class BackgroundTask {
  /**
   * Threads are made as needed and reused. Tasks run in parallel, in no set order.
   */
  private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

  public abstract Object doInBackground();

  public abstract void onPostExecute(Object result);

  public final void execute() {
    runInBackground(() -> {
      Object result = doInBackground();
      // onPostExecute always runs on the UI thread.
      AndroidUtils.runOnUiThread(() -> onPostExecute(result));
    });
  }

  public static void runInBackground(Runnable task) {
    EXECUTOR.execute(task);
  }
}
