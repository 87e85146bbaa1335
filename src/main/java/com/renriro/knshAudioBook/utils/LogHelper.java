/*
 * Wraps android.util.Log with a default tag taken from the app name resource. Debug and warning
 * output is gated by the DEBUG flag and skipped for null messages, while errors always log.
 */
package com.renriro.knshAudioBook.utils;

import android.util.Log;

import com.renriro.knshAudioBook.KnshAudioBook;
import com.renriro.knshAudioBook.R;

public class LogHelper {
  private static final boolean DEBUG = true;
  /**
   * Resolved when the class loads, so the application context must exist before the first
   * LogHelper call.
   */
  private static final String DEFAULT_TAG = KnshAudioBook.getContext().getString(R.string.app_name);

  public static void log(String message) {
    log(null, message);
  }

  public static void log(String tag, String message) {
    if (!DEBUG || message == null) {
      return;
    }
    Log.d(tag == null ? DEFAULT_TAG : tag, message);
  }

  public static void warning(String message) {
    if (!DEBUG || message == null) {
      return;
    }
    Log.wtf(DEFAULT_TAG, message);
  }

  public static void error(String tag, String message, Throwable e) {
    Log.e(tag, message, e);
  }

  public static void error(String message, Throwable e) {
    error(DEFAULT_TAG, message, e);
  }

}
