package com.appbrain.banner;

import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a growing back-off delay per key.
 */
final class RequestThrottler {
  /**
   * Back-off state for a single key.
   */
  static final class ThrottleEntry {
    // When the element was last used.
    long lastUsed;
    // The delay before an element expires.
    long backoffDelay;

    private ThrottleEntry() {
      this.lastUsed = SystemClock.elapsedRealtime();
      // A key seen for the first time waits 2000 ms.
      this.backoffDelay = 2000; // 2 seconds to initialize

    }

  }

  // the entries
  private final Map<Object, ThrottleEntry> entries = new LinkedHashMap<Object, ThrottleEntry>() {

    // Insertion order plus re-insertion in record() makes the eldest entry the least recently
    // recorded key, dropped once size exceeds 32.
    @Override
    protected final boolean removeEldestEntry(Map.Entry<Object, ThrottleEntry> eldest) {
      return size() > 32;
    }
  };

  /**
   * Record a request with a given parameter. The parameter should have a hashCode and equals method.
   */
  final synchronized void record(Object parameter) {
    // remove old elements.
    for (Iterator<ThrottleEntry> it = this.entries.values().iterator(); it.hasNext();) {
      ThrottleEntry e = it.next();
      // An entry expires 30 minutes after its back-off window ends, so the next record() restarts
      // it at 2000 ms.
      if (SystemClock.elapsedRealtime() > e.lastUsed + e.backoffDelay + (30 * 60 * 1000)) {
        it.remove();
      }
    }
    // Removing before putting moves the key to the end of the insertion order.
    ThrottleEntry entry = this.entries.remove(parameter);
    if (entry == null) {
      entry = new ThrottleEntry();
    } else {
      entry.lastUsed = SystemClock.elapsedRealtime();
      // Doubling stops once the delay passes 128000: 2000, 4000, ... 128000, 256000, then stays at
      // 256000 ms.
      if (entry.backoffDelay <= 128000) {
        entry.backoffDelay *= 2;
      }
    }
    // Put the element at the end.
    this.entries.put(parameter, entry);
  }

  /**
   * Returns how long to wait before sending the next request from the same parameter, in milliseconds.
   * 
   * Returns 0 if request can be sent immediately.
   */
  final synchronized long remainingDelay(Object parameter) {
    ThrottleEntry entry = this.entries.get(parameter);
    // Expired entries report 0 even while still in the map, matching the pruning rule in record().
    if (entry == null || SystemClock.elapsedRealtime() > entry.lastUsed + entry.backoffDelay + (30 * 60 * 1000)) {
      return 0;
    }
    long remaining = entry.lastUsed + entry.backoffDelay - SystemClock.elapsedRealtime();
    // Once the back-off window has passed, 0 is returned rather than a negative value.
    if (remaining < 0) {
      remaining = 0;
    }
    return remaining;
  }

  /**
   * The next record() for this key starts again at 2000 ms.
   */
  final synchronized void reset(Object parameter) {
    this.entries.remove(parameter);
  }
}
