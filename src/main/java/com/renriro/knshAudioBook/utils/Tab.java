/*
 * Enumerates four tab identifiers.
 */
package com.renriro.knshAudioBook.utils;

public enum Tab {
  HOME_PAGE,
  CATEGORY,
  PLAY_LIST,
  MEMBERSHIP
}
