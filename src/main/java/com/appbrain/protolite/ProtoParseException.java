package com.appbrain.protolite;

import java.io.IOException;

/**
 * Thrown when bytes do not hold a valid message.
 */
public final class ProtoParseException extends IOException {
  /**
   * Extends IOException, so handlers of IOException catch it too.
   */
  public ProtoParseException(Throwable cause) {
    super(cause);
  }
}
