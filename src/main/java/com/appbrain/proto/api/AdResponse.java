package com.appbrain.proto.api;

import com.appbrain.protolite.Message;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * The server's ad: its HTML and the tag its impression is reported with; no HTML when it has none.
 */
public final class AdResponse extends Message {
  public static final AdResponse DEFAULT = new AdResponse();
  /**
   * null when field 1 is absent.
   */
  public String html;
  public String tag;

  @Override
  protected Message newInstance() {
    return new AdResponse();
  }

  @Override
  protected void writeTo(CodedOutputStream out) throws IOException {
    writeString(out, 1, html);
    writeString(out, 2, tag);
  }

  @Override
  protected boolean readField(CodedInputStream in, int tag) throws IOException {
    if (tag == 10) {
      html = in.readString();
    } else if (tag == 18) {
      // this is needed because the parameter tag shadows the field.
      this.tag = in.readString();
    } else {
      return false;
    }
    return true;
  }
}
