/*
 * Tests the message classes against the protobuf wire format and the remote settings store. An
 * event list is written, parsed back and checked field by field, a truncated copy must throw
 * ProtoParseException, and bytes written by the protobuf library with an extra field number must
 * parse with that field skipped. The settings test checks the default for an absent or non-numeric
 * value and that a stored value is still read after the cached RemoteConfig instance is cleared.
 */
package com.appbrain.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.appbrain.proto.ads.InstallTrackingEntry;
import com.appbrain.proto.ads.InterstitialEvent;
import com.appbrain.proto.ads.InterstitialEventList;
import com.appbrain.protolite.ProtoParseException;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * The wire format and the remote settings.
 */
public class MessagesTest extends TestBase {
  @Test
  public void messagesSurviveWireFormatAndBrokenOnesThrow() throws Exception {
    InterstitialEventList list = new InterstitialEventList();
    list.events.add(InterstitialEvent.newBuilder().setType(InterstitialEvent.Type.USER_COMEBACK).setName("n")
        .setEventSource(new InterstitialEvent.Source("s", 5)).setProbability(0.25).applyDefaults().build());
    byte[] bytes = list.toByteArray();
    InterstitialEvent event = InterstitialEventList.parseFrom(bytes).events.get(0);
    assertEquals(InterstitialEvent.Type.USER_COMEBACK, event.getType());
    assertEquals(5, event.getEventSource().seconds);
    assertEquals(0.25, event.probability, 0);
    // applyDefaults filled the referrer from the name n.
    assertEquals("n", event.referrer);
    assertEquals(0x13, event.bitField);
    // Dropping the last byte cuts the final field short.
    assertThrows(ProtoParseException.class, () -> InterstitialEventList.parseFrom(Arrays.copyOf(bytes, bytes.length - 1)));

    ByteArrayOutputStream written = new ByteArrayOutputStream();
    CodedOutputStream out = CodedOutputStream.newInstance(written);
    out.writeInt32(1, 2);
    // Field 99 is unknown to InstallTrackingEntry and must be skipped without losing fields 1 and
    // 3.
    out.writeString(99, "unknown field");
    out.writeString(3, "url");
    out.flush();
    InstallTrackingEntry entry = (InstallTrackingEntry) InstallTrackingEntry.defaultInstance().parse(written.toByteArray());
    assertEquals(2, entry.state);
    assertEquals("url", entry.clickUrl);
  }

  @Test
  public void remoteConfigAnswersDefaultsAndKeepsServerSettingsAcrossReload() throws Exception {
    assertEquals(0.05, RemoteConfig.getDouble("nbp", 0.05), 0);
    setRemote(Map.of("nbp", "0.5", "bsample", "not a number"));
    // A value that is not a number falls back to the given default.
    assertEquals(1.0, RemoteConfig.getDouble("bsample", 1.0), 0);
    Field instance = RemoteConfig.Holder.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // Clearing the holder's cached instance makes RemoteConfig load anew, and nbp 0.5 still comes
    // back.
    instance.set(null, null);
    assertEquals(0.5, RemoteConfig.getDouble("nbp", 0.05), 0);
  }
}
