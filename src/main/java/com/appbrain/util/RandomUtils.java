/*
 * Keeps one Random for the library; nextInt returns a value from 0 to bound minus one.
 */
package com.appbrain.util;

import java.util.Random;

/**
 * Shared source of random numbers.
 */
public final class RandomUtils {
  private static final Random RANDOM = new Random();

  private RandomUtils() {
  }

  public static int nextInt(int bound) {
    return RANDOM.nextInt(bound);
  }
}
