/*
 * Holds one translation result. The constructor sets the translated text and the target language.
 * setSourceInfo attaches the source language and the original source afterwards, and
 * IGGTranslationSet calls it when it builds each result.
 */
package com.syvitia.sdk.translate;

/**
 * 翻译信息类，封装最终结果，包含翻译前和翻译后的信息。
 */
public class IGGTranslation {

  private String sourceLanguage; //原始语言
  private String text; //翻译文本
  private String language;//目标语言
  private IGGTranslationSource source;//原文

  public IGGTranslation(String text, String language) {
    this.text = text;
    this.language = language;
  }

  public void setSourceInfo(String sourceLanguage, IGGTranslationSource source) {
    this.sourceLanguage = sourceLanguage;
    this.source = source;
  }

  /**
   * 获取翻译后的文本
   *
   * @return 翻译后的文本
   */
  public String getText() {
    return text;
  }

  /**
   * 获取目标语言
   *
   * @return 目标语言
   */
  public String getLanguage() {
    return language;
  }

  /**
   * 获取原语言（翻译请求指定的原语言；如服务端返回了检测出的语言，则为该语言）。
   *
   * @return 原语言
   */
  public String getSourceLanguage() {
    return sourceLanguage;
  }

  /**
   * 获取原文
   *
   * @return 原文
   */
  public String getSourceText() {
    // Works only after setSourceInfo has attached a non-null source; otherwise this throws.
    // IGGTranslationSet.getByName attaches a source only when one with the same name exists.
    return source.getText();
  }
}
