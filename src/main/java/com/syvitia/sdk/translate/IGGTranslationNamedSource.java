/*
 * A source text with a name attached; the name is set once in the constructor and is not checked
 * for null or duplicates.
 */
package com.syvitia.sdk.translate;

/**
 * 带名字的原文，翻译结果按名字查询（{@link IGGTranslationSet#getByName(String)}）。
 */
public class IGGTranslationNamedSource extends IGGTranslationSource {
  private String name;

  public IGGTranslationNamedSource(String name, String text) {
    super(text);
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
