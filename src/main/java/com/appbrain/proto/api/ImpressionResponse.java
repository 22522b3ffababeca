/*
 * Decodes the server's remote settings into a HashMap; the settings arrive as repeated key and
 * value string entries. Each entry is a field 1 holding a Setting message. Reading puts the entry
 * into the map, and writing turns each map entry back into a Setting.
 */
package com.appbrain.proto.api;

import com.appbrain.protolite.Message;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer to an impression: the remote settings, by key.
 */
public final class ImpressionResponse extends Message {
  private static final ImpressionResponse DEFAULT = new ImpressionResponse();
  /**
   * The map does not keep order, so entries are written in HashMap order, not in the order they
   * were received.
   */
  public final Map<String, String> settings = new HashMap<>();

  public static ImpressionResponse getDefaultInstance() {
    return DEFAULT;
  }

  public Map<String, String> getSettings() {
    return settings;
  }

  @Override
  protected Message newInstance() {
    return new ImpressionResponse();
  }

  @Override
  protected void writeTo(CodedOutputStream out) throws IOException {
    for (Map.Entry<String, String> setting : settings.entrySet()) {
      writeMessage(out, 1, new Setting(setting.getKey(), setting.getValue()));
    }
  }

  @Override
  protected boolean readField(CodedInputStream in, int tag) throws IOException {
    if (tag != 10) {
      return false;
    }
    Setting setting = (Setting) Setting.DEFAULT.parse(in.readByteArray());
    // A repeated key overwrites the earlier value, so the last entry wins; an entry without a key
    // or a value puts null there.
    settings.put(setting.key, setting.value);
    return true;
  }

  /**
   * One setting on the wire: a map entry.
   */
  static final class Setting extends Message {
    /**
     * Prototype only; newInstance makes a fresh empty entry for each parse.
     */
    static final Setting DEFAULT = new Setting(null, null);
    String key;
    String value;

    Setting(String key, String value) {
      this.key = key;
      this.value = value;
    }

    @Override
    protected Message newInstance() {
      return new Setting(null, null);
    }

    @Override
    protected void writeTo(CodedOutputStream out) throws IOException {
      // A null key or value is left off and reads back as null.
      writeString(out, 1, key);
      writeString(out, 2, value);
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
      if (tag == 10) {
        key = in.readString();
      } else if (tag == 18) {
        value = in.readString();
      } else {
        return false;
      }
      return true;
    }
  }
}
