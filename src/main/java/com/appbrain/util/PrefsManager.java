/*
 * Keeps one shared instance that supplies Preferences over the private "appbrain" preferences file
 * and owns a single worker thread for queued tasks; edits are written through apply.
 */
package com.appbrain.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.appbrain.banner.SdkState;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

/**
 * Gives the library's preferences, and the thread on which their slow work runs.
 */
public final class PrefsManager {
  private static final PrefsManager INSTANCE = new PrefsManager();
  /**
   * A single thread, so tasks given to runInBackground run one at a time in the order they were
   * passed.
   */
  private final ExecutorService thread = Executors.newSingleThreadExecutor();
  /**
   * Each get() builds a new wrapper and reads the context from SdkState at that call, not when the
   * manager is created.
   */
  public final Supplier<Preferences> store = () -> new Preferences(
      SdkState.getInstance().getContext().getSharedPreferences("appbrain", Context.MODE_PRIVATE));

  private PrefsManager() {
  }

  public static PrefsManager getInstance() {
    return INSTANCE;
  }

  public final void runInBackground(Runnable task) {
    thread.execute(task);
  }

  public static void apply(SharedPreferences.Editor editor) {
    editor.apply();
  }
}
