/*
 * Holds one text exactly as given, null included.
 */
package com.syvitia.sdk.translate;

/**
 * 待翻译的原文。
 */
public class IGGTranslationSource {
  private String text;

  public IGGTranslationSource(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
