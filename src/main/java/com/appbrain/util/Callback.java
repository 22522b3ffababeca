package com.appbrain.util;

/**
 * Receives the result of an asynchronous step.
 */
public interface Callback {
  void onResult(Object result);
}
