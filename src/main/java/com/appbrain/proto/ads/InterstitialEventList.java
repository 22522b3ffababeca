/*
 * Holds the interstitial events decoded from the remote settings' bytes. Each event is a
 * length-delimited field 1, parsed with InterstitialEvent's prototype. parseFrom throws
 * ProtoParseException if any event fails to parse, so one bad event loses the whole list.
 */
package com.appbrain.proto.ads;

import com.appbrain.protolite.Message;
import com.appbrain.protolite.ProtoParseException;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The interstitial events that the remote settings give.
 */
public final class InterstitialEventList extends Message {
  private static final InterstitialEventList DEFAULT = new InterstitialEventList();
  public final List<InterstitialEvent> events = new ArrayList<>();

  public static InterstitialEventList parseFrom(byte[] data) throws ProtoParseException {
    return (InterstitialEventList) DEFAULT.parse(data);
  }

  @Override
  protected Message newInstance() {
    return new InterstitialEventList();
  }

  @Override
  protected void writeTo(CodedOutputStream out) throws IOException {
    for (InterstitialEvent event : events) {
      writeMessage(out, 1, event);
    }
  }

  @Override
  protected boolean readField(CodedInputStream in, int tag) throws IOException {
    if (tag != 10) {
      return false;
    }
    // Each occurrence appends, so events keep their order on the wire; empty input gives an empty
    // list.
    events.add((InterstitialEvent) InterstitialEvent.DEFAULT.parse(in.readByteArray()));
    return true;
  }
}
