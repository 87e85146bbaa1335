/*
 * Gathers shared string constants for the API host, a member endpoint, a subscription product id
 * and response keys, plus a lookup from a one-letter type code to its display label.
 */
package com.renriro.knshAudioBook.utils;

public class Constant {
  public static final String FORGET_PWD_URL = "https://audiobook.example/api/audiobook/v2/member/forgetPwd";
  public static final String API_HOST = "https://audiobook.example";
  public static final String SUBSCRIBE_1_MONTH_PRODUCT_ID = "1month";
  public static final String ERROR = "error";
  public static final String MESSAGE = "message";
  public static final String CODE = "code";

  /**
   * Codes A to F each map to a fixed label. Any other code yields an empty string, and a null code
   * throws NullPointerException.
   */
  public static String getNameFromTypeCode(String typeCode) {
    if (typeCode.equals("A")) {
      return "初階";
    }
    if (typeCode.equals("B")) {
      return "進階";
    }
    if (typeCode.equals("C")) {
      return "學前";
    }
    if (typeCode.equals("D")) {
      return "免費";
    }
    if (typeCode.equals("E")) {
      return "童書";
    }
    if (typeCode.equals("F")) {
      return "影音";
    }
    return "";
  }
}
