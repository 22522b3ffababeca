package com.appbrain.proto.analytics;

/**
 * The analytics events that the library logs.
 */
public enum EventType {
  REFERRER_DEP_PRESENT,
  REFERRER_DEP_NOT_PRESENT
}
