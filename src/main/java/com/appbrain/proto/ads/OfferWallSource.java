package com.appbrain.proto.ads;

/**
 * What made the offer wall show.
 */
public enum OfferWallSource {
  BANNER,
  USER_COMEBACK_INTERSTITIAL_EVENT,
  ACTIVITY_STARTED_INTERSTITIAL_EVENT
}
