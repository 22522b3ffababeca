/*
 * Keeps protobuf messages as Base64 text in a SharedPreferences file of the given name, with one
 * preference per map key, behind the AbstractMap interface. Each call reads or writes the file,
 * and the map holds no copy of its own. A value that fails to decode comes back as null rather
 * than throwing.
 */
package com.appbrain.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.appbrain.protolite.Message;
import com.appbrain.protolite.ProtoParseException;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stores of the library's data.
 */
final class Storage {
  private Storage() {
  }

  /**
   * A map of messages, stored in a SharedPreferences file of its own.
   */
  static final class ProtoMap extends AbstractMap<String, Message> {
    private final String name;
    private final Message prototype;

    ProtoMap(String name, Message prototype) {
      this.name = name;
      this.prototype = prototype;
    }

    /**
     * Needs SdkState.init to have run first, because the context comes from there.
     */
    private SharedPreferences preferences() {
      return SdkState.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Parses into the prototype's type; bad Base64 and bad message bytes both give null.
     */
    private Message decode(Object value) {
      try {
        return prototype.parse(Base64.decode((String) value, Base64.NO_WRAP));
      } catch (ProtoParseException | IllegalArgumentException e) {
        return null;
      }
    }

    @Override
    public Message get(Object key) {
      String value = preferences().getString((String) key, null);
      return value == null ? null : decode(value);
    }

    @Override
    public Message put(String key, Message value) {
      Message old = get(key);
      // apply() writes in the background, and the old value returned was read before this write.
      preferences().edit().putString(key, Base64.encodeToString(value.toByteArray(), Base64.NO_WRAP)).apply();
      return old;
    }

    @Override
    public Set<Map.Entry<String, Message>> entrySet() {
      // Builds a fresh snapshot, so changing the returned set does not touch the stored file.
      Map<String, Message> entries = new HashMap<>();
      for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
        entries.put(entry.getKey(), decode(entry.getValue()));
      }
      return entries.entrySet();
    }
  }
}
