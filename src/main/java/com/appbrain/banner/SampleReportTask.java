package com.appbrain.banner;

/**
 * Sends one sample: its parameters and the log base of the rate it was sampled at.
 */
final class SampleReportTask implements Runnable {
  private final Analytics analytics;
  private final String params;
  private final int logBase;

  SampleReportTask(Analytics analytics, String params, int logBase) {
    this.analytics = analytics;
    this.params = params;
    this.logBase = logBase;
  }

  @Override
  public final void run() {
    // params follow lb directly: with params "&tag=x" and logBase 3 the body is "lb=3&tag=x".
    analytics.send("sample", "lb=" + logBase + params);
  }
}
