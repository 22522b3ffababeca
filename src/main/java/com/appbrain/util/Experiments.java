package com.appbrain.util;

/**
 * Puts each install in a group from 0 to 3 per experiment, the same on every start.
 */
public final class Experiments {
  /**
   * The experiments.
   */
  public enum Id {
    OFFERS_WAIT_TIME,
    IMPRESSION_PARAMS_MODE
  }

  private Experiments() {
  }

  public static int getGroup(Id id) {
    Preferences preferences = PrefsManager.getInstance().store.get();
    int seed = preferences.getInt("experiment_seed", -1);
    if (seed < 0) {
      seed = RandomUtils.nextInt(Integer.MAX_VALUE);
      PrefsManager.apply(preferences.edit().putInt("experiment_seed", seed));
    }
    // Each id takes two seed bits by ordinal, so reordering Id changes groups. Seed 13 (binary
    // 1101) gives OFFERS_WAIT_TIME group 1 and IMPRESSION_PARAMS_MODE group 3.
    return (seed >> (2 * id.ordinal())) & 3;
  }
}
