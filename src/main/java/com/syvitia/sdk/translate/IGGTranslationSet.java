package com.syvitia.sdk.translate;

import com.syvitia.sdk.IGGSDKConstant.IGGTranslationType;

import java.util.HashMap;
import java.util.List;

/**
 * 翻译信息集合类，根据{@link #getType()} 区分翻译结果集合的数据类型（名字类型为{@link com.syvitia.sdk.translate.IGGTranslationNamedSource}；其他类型{@link com.syvitia.sdk.translate.IGGTranslationSource}）。
 * -{@link #getByIndex(int)} index不应超过批量翻译原文本数据{@link IGGTranslationSource}的大小，否则数组越界异常。
 * -{@link #getByName(String)} 按名字查询。
 */
public class IGGTranslationSet {

  private List<HashMap<String, String>> list;
  private HashMap<String, HashMap<String, String>> map;
  private String sourceLanguage;
  private List<IGGTranslationSource> sources; //批量翻译原文本
  private String language; //目标语言
  private IGGTranslationType type; //本次翻译类型


  public IGGTranslationSet(IGGTranslationType type, String sourceLanguage, List<IGGTranslationSource> sources, String language) {

    this.type = type;
    this.sourceLanguage = sourceLanguage;
    this.sources = sources;
    this.language = language;
  }

  /**
   * 通过列表索引获取翻译信息{@link IGGTranslation}（只对于{@link IGGTranslationType#NORMAL} 翻译有效）。
   *
   * @param index {@link IGGTranslationSource} 索引
   * @return 翻译信息
   */
  public IGGTranslation getByIndex(int index) {

    // The list is only set for NORMAL results, so on a NAME set this throws. The index must fit
    // both the result list and sources.
    HashMap<String, String> entry = list.get(index);
    String text = entry.get("t");
    String detectedLanguage = entry.get("l");
    // A non-empty detected language is this entry's source language; otherwise the set's own.
    String sourceLanguage = detectedLanguage != null && !detectedLanguage.equals("") ? detectedLanguage : this.sourceLanguage;
    IGGTranslation translation = new IGGTranslation(text, this.language);
    translation.setSourceInfo(sourceLanguage, this.sources.get(index));
    return translation;
  }

  /**
   * 通过名字获取翻译信息{@link IGGTranslation}（只对于{@link IGGTranslationType#NAME} 翻译有效）。
   *
   * @param name 文本名称
   * @return 翻译信息，名字不在结果中时为null
   */
  public IGGTranslation getByName(String name) {
    // An unknown name is not found: null.
    HashMap<String, String> resultSet = map.get(name);
    if (resultSet == null) return null;
    String text = resultSet.get("t");
    String detectedLanguage = resultSet.get("l");
    String sourceLanguage = detectedLanguage != null && !detectedLanguage.equals("") ? detectedLanguage : this.sourceLanguage;

    IGGTranslation translation = new IGGTranslation(text, this.language);

    int length = sources.size();
    // Every source is cast to the named type, so this only works for NAME sets. If several sources
    // share the name, the last match wins. With no match, the source stays unset and getSourceText
    // fails.
    for (int index = 0; index < length; index++) {
      IGGTranslationNamedSource namedSource = (IGGTranslationNamedSource) sources.get(index);
      if (namedSource.getName().equals(name)) {
        translation.setSourceInfo(sourceLanguage, namedSource);
      }
    }
    return translation;
  }

  public void setMap(HashMap<String, HashMap<String, String>> map) {
    this.map = map;
  }


  public void setList(List<HashMap<String, String>> list) {
    this.list = list;
  }


  public IGGTranslationType getType() {
    return type;
  }

}
