package com.appbrain.protolite;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the hand-written messages: writes and reads the protobuf wire format with
 * protobuf-javalite's coded streams.
 */
public abstract class Message {
  /**
   * Has-bits of the optional fields.
   */
  public int bitField;

  protected abstract Message newInstance();

  protected abstract void writeTo(CodedOutputStream out) throws IOException;

  /**
   * Reads the field with the given tag; returns false for a tag this message does not know.
   */
  protected abstract boolean readField(CodedInputStream in, int tag) throws IOException;

  public final byte[] toByteArray() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      CodedOutputStream out = CodedOutputStream.newInstance(bytes);
      writeTo(out);
      // CodedOutputStream buffers, so without flush the bytes may be missing.
      out.flush();
      return bytes.toByteArray();
    } catch (IOException e) {
      // Writing goes to memory, so an IOException is unexpected and becomes unchecked.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Parses a message of this one's type.
   */
  public final Message parse(byte[] data) throws ProtoParseException {
    return parse(CodedInputStream.newInstance(data));
  }

  public final Message parse(InputStream data) throws ProtoParseException {
    return parse(CodedInputStream.newInstance(data));
  }

  private Message parse(CodedInputStream in) throws ProtoParseException {
    // Only the type of this instance is used, through newInstance, so any instance, DEFAULT
    // included, serves as prototype.
    Message message = newInstance();
    try {
      // readTag returns 0 at the end of input. Unknown tags are skipped rather than failing.
      for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
        if (!message.readField(in, tag)) {
          in.skipField(tag);
        }
      }
      return message;
    } catch (IOException | RuntimeException e) {
      throw new ProtoParseException(e);
    }
  }

  protected static void writeString(CodedOutputStream out, int field, String value) throws IOException {
    if (value != null) {
      out.writeString(field, value);
    }
  }

  protected static void writeMessage(CodedOutputStream out, int field, Message value) throws IOException {
    if (value != null) {
      out.writeByteArray(field, value.toByteArray());
    }
  }

  /**
   * Base of the builders: sets the fields of a message of its own and builds copies of it.
   */
  public abstract static class Builder<T extends Message> {
    protected final T message;

    protected Builder(T message) {
      this.message = message;
    }

    @SuppressWarnings("unchecked")
    public final T build() {
      try {
        // Copies by writing and reparsing. A field survives only if writeTo writes it and
        // readField reads it, and readField rebuilds the has-bits. The builder stays usable
        // afterwards.
        return (T) message.parse(message.toByteArray());
      } catch (ProtoParseException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
