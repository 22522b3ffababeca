/*
 * Keeps the server's settings as strings in a map mirrored in the appbrain_remote preferences: the
 * constructor copies the saved values in, update writes to both, and getters read only the map.
 * Holder keeps one instance, making a new one when the library's context changes. Typed getters
 * fall back to the default on a missing key or an unparsable value.
 */
package com.appbrain.banner;

import android.content.Context;
import android.content.SharedPreferences;

import com.appbrain.util.Preferences;
import com.appbrain.util.PrefsManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The remote settings that the server sends, kept in preferences.
 */
public final class RemoteConfig {
  private final Context context;
  /**
   * A synchronized map, so update and the getters can be called from different threads.
   */
  private final Map<String, String> settings = Collections.synchronizedMap(new HashMap<>());

  private RemoteConfig(Context context) {
    this.context = context;
    for (Map.Entry<String, ?> setting : preferences().getAll().entrySet()) {
      // Each saved value is cast to String; update only ever writes strings to this file.
      settings.put(setting.getKey(), (String) setting.getValue());
    }
  }

  /**
   * Loads the settings from preferences, once for the app's context.
   */
  static final class Holder {
    private static RemoteConfig instance;

    static synchronized RemoteConfig get() {
      Context context = SdkState.getInstance().getContext();
      // Compared by identity: any other context object replaces the cached settings with a fresh
      // load from preferences.
      if (instance == null || instance.context != context) {
        instance = new RemoteConfig(context);
      }
      return instance;
    }
  }

  private SharedPreferences preferences() {
    return context.getSharedPreferences("appbrain_remote", Context.MODE_PRIVATE);
  }

  /**
   * Keeps the settings that the server sent, beside the ones it did not send again.
   */
  final void update(Map<String, String> newSettings) {
    SharedPreferences.Editor editor = preferences().edit();
    for (Map.Entry<String, String> setting : newSettings.entrySet()) {
      editor.putString(setting.getKey(), setting.getValue());
    }
    // apply writes to disk later; the map changes at once, so readers see new values right away.
    editor.apply();
    // Keys the server did not send again keep their old values; nothing is removed.
    settings.putAll(newSettings);
  }

  static String getString(String key, String defaultValue) {
    String value = Holder.get().settings.get(key);
    return value == null ? defaultValue : value;
  }

  private static <T> T get(String key, T defaultValue, Function<String, T> parse) {
    try {
      // A missing key yields the default as text, which is parsed back: 0.1 becomes "0.1" and then
      // 0.1. A stored "abc" throws NumberFormatException and returns the default.
      return parse.apply(getString(key, String.valueOf(defaultValue)));
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  static int getInt(String key, int defaultValue) {
    return get(key, defaultValue, Integer::valueOf);
  }

  static double getDouble(String key, double defaultValue) {
    return get(key, defaultValue, Double::valueOf);
  }

  /**
   * Counts how often an event happened.
   */
  static void recordEvent(String name) {
    Preferences preferences = PrefsManager.getInstance().store.get();
    // Reads the count, 0 when absent, and writes it back plus one, in the shared store rather than
    // in appbrain_remote.
    PrefsManager.apply(preferences.edit().putInt("event_" + name, preferences.getInt("event_" + name, 0) + 1));
  }
}
