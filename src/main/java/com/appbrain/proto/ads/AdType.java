package com.appbrain.proto.ads;

/**
 * The kinds of ad that the server is asked for.
 */
public enum AdType {
  /**
   * AdRequest sends the ordinal, so the constants must keep their order.
   */
  BANNER
}
