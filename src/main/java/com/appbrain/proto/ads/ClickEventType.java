package com.appbrain.proto.ads;

/**
 * The kinds of click that are reported to the server.
 */
public enum ClickEventType {
  CLICK,
  CANCELED_CLICK
}
