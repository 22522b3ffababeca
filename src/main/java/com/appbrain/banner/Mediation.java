package com.appbrain.banner;

/**
 * Ads that mediation hands to the library.
 */
public final class Mediation {
  /**
   * Not instantiable; only holds the nested Adapter type.
   */
  private Mediation() {
  }

  /**
   * Base of the mediation adapters that an app hands in.
   */
  public abstract static class Adapter {
  }
}
