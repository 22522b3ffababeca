/*
 * Describes an interstitial tied to an app event: the event type, the source its show interval
 * comes from, an offer wall source, a screen type, a probability, a referrer, a name and an
 * optional Activity trigger. It is read from the remote event list or made through the Builder,
 * whose build() copies it by writing and reparsing it. bitField marks type (0x01), event source
 * (0x02), offer wall source (0x04), screen type (0x08) and probability (0x10). Only the last two
 * bits decide whether their fields are written; the type and the sources are written whenever they
 * are non-null.
 */
package com.appbrain.proto.ads;

import com.appbrain.protolite.Message;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * An app event on which an interstitial is shown, with how to show it.
 */
public final class InterstitialEvent extends Message {
  /**
   * Prototype that parses events, including the ones inside InterstitialEventList.
   */
  static final InterstitialEvent DEFAULT = new InterstitialEvent();
  private Type type;
  private Source eventSource;
  private Source offerWallSource;
  public int screenType;
  /**
   * Without bit 0x10 it stays 0.0 and is not written, so hasProbability tells a set 0.0 from an
   * unset one.
   */
  public double probability;
  public String referrer;
  public String name;
  public Trigger trigger;

  /**
   * The app events.
   */
  public enum Type {
    USER_COMEBACK,
    ACTIVITY_STARTED
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public Type getType() {
    return type;
  }

  public Source getEventSource() {
    return eventSource;
  }

  public Source getOfferWallSource() {
    return offerWallSource;
  }

  public boolean hasScreenType() {
    return (bitField & 0x08) != 0;
  }

  public boolean hasProbability() {
    return (bitField & 0x10) != 0;
  }

  @Override
  protected Message newInstance() {
    return new InterstitialEvent();
  }

  @Override
  protected void writeTo(CodedOutputStream out) throws IOException {
    if (type != null) {
      // The enum goes on the wire as its ordinal, so reordering Type changes what stored or
      // received values mean.
      out.writeEnum(1, type.ordinal());
    }
    writeMessage(out, 2, eventSource);
    writeMessage(out, 3, offerWallSource);
    if (hasScreenType()) {
      out.writeInt32(4, screenType);
    }
    if (hasProbability()) {
      out.writeDouble(5, probability);
    }
    writeString(out, 6, referrer);
    writeString(out, 7, name);
    writeMessage(out, 8, trigger);
  }

  @Override
  protected boolean readField(CodedInputStream in, int tag) throws IOException {
    // Tag 41 is field 5 with wire type 1, the 64-bit type that a double needs; the other tags use
    // wire type 0 for numbers (8, 32) or 2 for strings and nested messages.
    switch (tag) {
      case 8:
        // An ordinal outside Type throws ArrayIndexOutOfBoundsException, which Message.parse turns
        // into ProtoParseException, so the whole parse fails.
        type = Type.values()[in.readEnum()];
        bitField |= 0x01;
        return true;
      case 18:
        // A nested message arrives as length-delimited bytes and is parsed on its own with
        // Source's prototype.
        eventSource = (Source) Source.DEFAULT.parse(in.readByteArray());
        bitField |= 0x02;
        return true;
      case 26:
        offerWallSource = (Source) Source.DEFAULT.parse(in.readByteArray());
        bitField |= 0x04;
        return true;
      case 32:
        screenType = in.readInt32();
        bitField |= 0x08;
        return true;
      case 41:
        probability = in.readDouble();
        bitField |= 0x10;
        return true;
      case 50:
        referrer = in.readString();
        return true;
      case 58:
        name = in.readString();
        return true;
      case 66:
        trigger = (Trigger) Trigger.DEFAULT.parse(in.readByteArray());
        return true;
      default:
        return false;
    }
  }

  /**
   * Where an interstitial comes from, and how many seconds must pass between two of its shows.
   */
  public static final class Source extends Message {
    static final Source DEFAULT = new Source();
    public String name;
    public int seconds;

    public Source() {
    }

    public Source(String name, int seconds) {
      this.name = name;
      this.seconds = seconds;
    }

    @Override
    protected Message newInstance() {
      return new Source();
    }

    @Override
    protected void writeTo(CodedOutputStream out) throws IOException {
      writeString(out, 1, name);
      // seconds is always written, so 0 round-trips as 0 rather than as absent.
      out.writeInt32(2, seconds);
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
      if (tag == 10) {
        name = in.readString();
      } else if (tag == 16) {
        seconds = in.readInt32();
      } else {
        return false;
      }
      return true;
    }
  }

  /**
   * Limits an event to one Activity, by its class name; with none, any Activity triggers it.
   */
  public static final class Trigger extends Message {
    static final Trigger DEFAULT = new Trigger();
    public String activity;

    public static Message.Builder<Trigger> newBuilder() {
      // The empty anonymous subclass is needed because Message.Builder is abstract.
      return new Message.Builder<Trigger>(new Trigger()) {
      };
    }

    @Override
    protected Message newInstance() {
      return new Trigger();
    }

    @Override
    protected void writeTo(CodedOutputStream out) throws IOException {
      writeString(out, 1, activity);
    }

    @Override
    protected boolean readField(CodedInputStream in, int tag) throws IOException {
      // Field 1, a string, is the only field; an empty trigger leaves activity null, which lets
      // any Activity match in SdkState's filter.
      if (tag != 10) {
        return false;
      }
      activity = in.readString();
      return true;
    }
  }

  /**
   * Builder of {@link InterstitialEvent}.
   */
  public static final class Builder extends Message.Builder<InterstitialEvent> {
    Builder() {
      super(new InterstitialEvent());
    }

    public final Builder setType(Type type) {
      message.type = type;
      message.bitField |= 0x01;
      return this;
    }

    public final Builder setEventSource(Source source) {
      message.eventSource = source;
      message.bitField |= 0x02;
      return this;
    }

    /**
     * Sets bit 0x08 even for 0, so a screen type of 0 is still written.
     */
    public final Builder setScreenType(int screenType) {
      message.screenType = screenType;
      message.bitField |= 0x08;
      return this;
    }

    public final Builder setProbability(double probability) {
      message.probability = probability;
      message.bitField |= 0x10;
      return this;
    }

    public final Builder setReferrer(String referrer) {
      message.referrer = referrer;
      return this;
    }

    public final Builder setName(String name) {
      message.name = name;
      return this;
    }

    public final Builder setTrigger(Trigger trigger) {
      message.trigger = trigger;
      return this;
    }

    /**
     * An event with no referrer of its own names itself to the page.
     */
    public final Builder applyDefaults() {
      if (message.referrer == null) {
        message.referrer = message.name;
      }
      return this;
    }
  }
}
