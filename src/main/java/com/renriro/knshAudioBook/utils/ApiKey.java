/*
 * Holds a shared string constant naming the data key.
 */
package com.renriro.knshAudioBook.utils;

public class ApiKey {
  public static final String DATA = "data";
}
