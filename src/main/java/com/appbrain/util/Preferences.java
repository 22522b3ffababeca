/*
 * Wraps one SharedPreferences, passing int and string reads straight through and handing out its
 * editor for writes.
 */
package com.appbrain.util;

import android.content.SharedPreferences;

/**
 * The library's preferences.
 */
public final class Preferences {
  private final SharedPreferences preferences;

  /**
   * Package-private, so instances are made inside com.appbrain.util, as PrefsManager's supplier
   * does.
   */
  Preferences(SharedPreferences preferences) {
    this.preferences = preferences;
  }

  public int getInt(String key, int defaultValue) {
    return preferences.getInt(key, defaultValue);
  }

  public String getString(String key, String defaultValue) {
    return preferences.getString(key, defaultValue);
  }

  public SharedPreferences.Editor edit() {
    return preferences.edit();
  }
}
