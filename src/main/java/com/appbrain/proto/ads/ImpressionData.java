/*
 * Holds an offer wall page's impression token and its apps, each a package name and a payload, in
 * protobuf wire format through Message. parseFrom reads it from a stream, and the index getters
 * then read one app's fields. An index must lie in 0 to getAppCount() - 1, or the list throws.
 */
package com.appbrain.proto.ads;

import com.appbrain.protolite.Message;
import com.appbrain.protolite.ProtoParseException;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What an offer wall page shows: its impression token and its apps.
 */
public final class ImpressionData extends Message {
  /**
   * Prototype whose parse makes the new instance that receives the data; it is never filled
   * itself.
   */
  private static final ImpressionData DEFAULT = new ImpressionData();
  public String token;
  public final List<App> apps = new ArrayList<>();

  public static ImpressionData parseFrom(InputStream data) throws ProtoParseException {
    return (ImpressionData) DEFAULT.parse(data);
  }

  public int getAppCount() {
    return apps.size();
  }

  public String getPackageName(int index) {
    return apps.get(index).packageName;
  }

  public String getPayload(int index) {
    return apps.get(index).payload;
  }

  @Override
  protected Message newInstance() {
    return new ImpressionData();
  }

  @Override
  protected void writeTo(CodedOutputStream out) throws IOException {
    writeString(out, 1, token);
    // Each app goes out as its own length-delimited field 2, so an empty list writes nothing for
    // it.
    for (App app : apps) {
      writeMessage(out, 2, app);
    }
  }

  @Override
  protected boolean readField(CodedInputStream in, int tag) throws IOException {
    // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), and tag 18 is field 2 with wire type 2.
    if (tag == 10) {
      token = in.readString();
    } else if (tag == 18) {
      // Repeated field: each occurrence appends, so the list keeps the order on the wire.
      apps.add((App) App.DEFAULT.parse(in.readByteArray()));
    } else {
      return false;
    }
    return true;
  }

  /**
   * An app on the page: its package name and the payload that the page gets for it.
   */
  public static final class App extends Message {
    private static final App DEFAULT = new App();
    public String packageName;
    public String payload;

    @Override
    protected Message newInstance() {
      return new App();
    }

    @Override
    protected void writeTo(CodedOutputStream out) throws IOException {
      writeString(out, 1, packageName);
      writeString(out, 2, payload);
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
      // Uses the same tags as the outer message, 10 for field 1 and 18 for field 2; parse skips
      // any other tag.
      if (tag == 10) {
        packageName = in.readString();
      } else if (tag == 18) {
        payload = in.readString();
      } else {
        return false;
      }
      return true;
    }
  }
}
