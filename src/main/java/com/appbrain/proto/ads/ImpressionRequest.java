/*
 * Reports an offer wall page's impression to the server: the token, the package names shown, the
 * skipped count, the visible app index, the view time and whether the page was closed. Code fills
 * it through the Builder and calls build(), which copies the message by writing and reparsing it.
 * visibleAppIndex is optional and tracked by bit 0x01 of bitField, so index 0 can be told apart
 * from unset. The other numeric fields are always written, even at zero.
 */
package com.appbrain.proto.ads;

import com.appbrain.protolite.Message;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The impression of an offer wall page, as it is reported to the server.
 */
public final class ImpressionRequest extends Message {
  public static final ImpressionRequest DEFAULT = new ImpressionRequest();
  public String token;
  public final List<String> packageNames = new ArrayList<>();
  public int skippedCount;
  public int visibleAppIndex;
  public long viewTimeMs;
  public boolean closed;

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  protected Message newInstance() {
    return new ImpressionRequest();
  }

  @Override
  protected void writeTo(CodedOutputStream out) throws IOException {
    writeString(out, 1, token);
    for (String packageName : packageNames) {
      out.writeString(2, packageName);
    }
    out.writeInt32(3, skippedCount);
    // Written only once it is set, either through setVisibleAppIndex or by reading field 4.
    if ((bitField & 0x01) != 0) {
      out.writeInt32(4, visibleAppIndex);
    }
    out.writeInt64(5, viewTimeMs);
    out.writeBool(6, closed);
  }

  @Override
  protected boolean readField(CodedInputStream in, int tag) throws IOException {
    // A tag is the field number times 8 plus the wire type: 24 is field 3 as a varint, 40 is field
    // 5 and 48 is field 6.
    switch (tag) {
      case 10:
        token = in.readString();
        return true;
      case 18:
        packageNames.add(in.readString());
        return true;
      case 24:
        skippedCount = in.readInt32();
        return true;
      case 32:
        visibleAppIndex = in.readInt32();
        // Restores the has-bit, so the round-trip in build() keeps hasVisibleAppIndex true.
        bitField |= 0x01;
        return true;
      case 40:
        viewTimeMs = in.readInt64();
        return true;
      case 48:
        closed = in.readBool();
        return true;
      default:
        return false;
    }
  }

  /**
   * Builder of {@link ImpressionRequest}.
   */
  public static final class Builder extends Message.Builder<ImpressionRequest> {
    Builder() {
      super(new ImpressionRequest());
    }

    public final boolean hasToken() {
      // A null token counts as absent; build() also leaves it null, since writeString skips null.
      return message.token != null;
    }

    public final String getToken() {
      return message.token;
    }

    public final void setToken(String token) {
      message.token = token;
    }

    public final void addPackageName(String packageName) {
      message.packageNames.add(packageName);
    }

    public final void addAllPackageNames(List<String> packageNames) {
      // Appends after any names already added instead of replacing them.
      message.packageNames.addAll(packageNames);
    }

    public final void setSkippedCount(int skippedCount) {
      message.skippedCount = skippedCount;
    }

    public final boolean hasVisibleAppIndex() {
      return (message.bitField & 0x01) != 0;
    }

    public final int getVisibleAppIndex() {
      return message.visibleAppIndex;
    }

    public final void setVisibleAppIndex(int index) {
      message.visibleAppIndex = index;
      message.bitField |= 0x01;
    }

    public final void setViewTimeMs(long viewTimeMs) {
      message.viewTimeMs = viewTimeMs;
    }

    /**
     * Nothing clears it; closed stays false unless this is called.
     */
    public final void setClosed() {
      message.closed = true;
    }
  }
}
