/*
 * One instance owns a background HandlerThread; logEvent queues an event on it, so the blocking
 * post in ApiClient runs off the caller's thread, in the order queued.
 */
package com.appbrain.banner;

import android.os.Handler;
import android.os.HandlerThread;

import com.appbrain.proto.analytics.EventType;

/**
 * Sends analytics events and samples to the server, from a worker thread of its own.
 */
public final class Analytics {
  private static final Analytics INSTANCE = new Analytics();
  final Handler worker;

  private Analytics() {
    // Started in the constructor, so the worker is ready once INSTANCE exists.
    HandlerThread thread = new HandlerThread("AppBrain analytics");
    thread.start();
    worker = new Handler(thread.getLooper());
  }

  public static Analytics getInstance() {
    return INSTANCE;
  }

  static String newEvent(EventType type) {
    return "type=" + type.name();
  }

  final void logEvent(String event) {
    worker.post(() -> send("event", event));
  }

  /**
   * Posts on the calling thread; only logEvent moves the work to the worker.
   */
  final void send(String path, String params) {
    ApiClient.getInstance().report(path, params);
  }
}
