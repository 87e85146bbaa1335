/*
 * Maps two-letter codes to named constants that carry descriptions. Jackson serializes each
 * constant as its code.
 */
package com.renriro.knshAudioBook.utils;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ToDeleteIssueKind {
  歡樂聽("HY", "歡樂聽"),
  訂戶專區("SU", "訂戶專區"),
  暢銷排行("RA", "暢銷排行"),
  免費聽("FR", "免費聽"),
  首頁("HO", "首頁");

  private final String code;
  private String description;

  ToDeleteIssueKind(String code, String description) {
    this.code = code;
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Scans the constants linearly. An unknown or null code returns null instead of throwing.
   */
  public static ToDeleteIssueKind valueOfCode(String code) {
    for (ToDeleteIssueKind issueKing : ToDeleteIssueKind.values()) {
      if (issueKing.getCode().equals(code))
        return issueKing;
    }
    return null;
  }

  @Override
  public String toString() {
    return code + ": " + getDescription();
  }

  @JsonValue
  public String getCode() {
    return code;
  }
}
