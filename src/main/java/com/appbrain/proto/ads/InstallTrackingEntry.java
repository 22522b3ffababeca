/*
 * Records one promo click for install tracking: a state number, the click time, the click URL and
 * the click price. The chained Builder fills a message, and build() copies it by a round-trip
 * through bytes. defaultInstance gives the empty prototype, which fits as the parse prototype that
 * ProtoMap takes.
 */
package com.appbrain.proto.ads;

import com.appbrain.protolite.Message;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * A click on a promo, kept to track its install.
 */
public final class InstallTrackingEntry extends Message {
  private static final InstallTrackingEntry DEFAULT = new InstallTrackingEntry();
  public int state;
  public long clickTime;
  public String clickUrl;
  public String clickPrice;

  public static InstallTrackingEntry defaultInstance() {
    return DEFAULT;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  protected Message newInstance() {
    return new InstallTrackingEntry();
  }

  @Override
  protected void writeTo(CodedOutputStream out) throws IOException {
    // state and clickTime are always written, even at 0, so they have no unset case; the strings
    // are left out when null.
    out.writeInt32(1, state);
    out.writeInt64(2, clickTime);
    writeString(out, 3, clickUrl);
    writeString(out, 4, clickPrice);
  }

  @Override
  protected boolean readField(CodedInputStream in, int tag) throws IOException {
    switch (tag) {
      // Tag 8 is field 1 as a varint and tag 16 is field 2; tags 26 and 34 are fields 3 and 4 as
      // length-delimited strings.
      case 8:
        state = in.readInt32();
        return true;
      case 16:
        clickTime = in.readInt64();
        return true;
      case 26:
        clickUrl = in.readString();
        return true;
      case 34:
        clickPrice = in.readString();
        return true;
      default:
        return false;
    }
  }

  /**
   * Builder of {@link InstallTrackingEntry}.
   */
  public static final class Builder extends Message.Builder<InstallTrackingEntry> {
    Builder() {
      super(new InstallTrackingEntry());
    }

    /**
     * Each setter returns this so calls chain, for example
     * newBuilder().setState(1).setClickTime(t).build().
     */
    public final Builder setState(int state) {
      message.state = state;
      return this;
    }

    public final Builder setClickTime(long clickTime) {
      message.clickTime = clickTime;
      return this;
    }

    public final Builder setClickUrl(String clickUrl) {
      message.clickUrl = clickUrl;
      return this;
    }

    public final Builder setClickPrice(String clickPrice) {
      message.clickPrice = clickPrice;
      return this;
    }
  }
}
