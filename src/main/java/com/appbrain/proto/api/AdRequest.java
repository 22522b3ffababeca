/*
 * Builds the request for one ad: its type, ad id and placement. Each field is written only when it
 * is non-null, so unset fields stay off the wire.
 */
package com.appbrain.proto.api;

import com.appbrain.proto.ads.AdType;
import com.appbrain.protolite.Message;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Asks the server for an ad of a type, for an ad id and placement.
 */
public final class AdRequest extends Message {
  public static final AdRequest DEFAULT = new AdRequest();
  public AdType adType;
  /**
   * Boxed so that null can mean no id; an id of 0 is still sent.
   */
  public Integer adId;
  public String placement;

  @Override
  protected Message newInstance() {
    return new AdRequest();
  }

  @Override
  protected void writeTo(CodedOutputStream out) throws IOException {
    if (adType != null) {
      out.writeEnum(1, adType.ordinal());
    }
    if (adId != null) {
      out.writeInt32(2, adId);
    }
    writeString(out, 3, placement);
  }

  @Override
  protected boolean readField(CodedInputStream in, int tag) throws IOException {
    if (tag == 8) {
      // adType is read back from its ordinal, and an unknown ordinal makes parse throw
      // ProtoParseException.
      adType = AdType.values()[in.readEnum()];
    } else if (tag == 16) {
      adId = in.readInt32();
    } else if (tag == 26) {
      placement = in.readString();
    } else {
      return false;
    }
    return true;
  }
}
