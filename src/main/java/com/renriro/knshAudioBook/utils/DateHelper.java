/*
 * Converts between strings and Date values using a caller-given SimpleDateFormat pattern in the
 * default locale.
 */
package com.renriro.knshAudioBook.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
  /**
   * Fourteen-digit pattern with no separators, in the order year, month, day, hour, minute,
   * second.
   */
  public static final String standardDateTime = "yyyyMMddHHmmss";
  private enum Target {YEAR, MONTH, DAY}

  /**
   * Each call builds a fresh formatter, so no formatter is shared between threads. Unparseable
   * text is logged and returns null, which callers must check for.
   */
  public static Date parseDateByString(String content, String type) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(type, Locale.getDefault());
    try {
      return simpleDateFormat.parse(content);
    } catch (ParseException e) {
      LogHelper.error(e.getMessage(), e);
      return null;
    }
  }

  public static String parseStringByDate(Date date, String type) {
    return new SimpleDateFormat(type, Locale.getDefault()).format(date);
  }

}
