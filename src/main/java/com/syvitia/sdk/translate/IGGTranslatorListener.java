/*
 * Two outcomes: the whole translation set, or an IGGException together with the sources left
 * untranslated.
 */
package com.syvitia.sdk.translate;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

/**
 * 翻译监听。
 */
public interface IGGTranslatorListener {
  void onTranslated(IGGTranslationSet translationSet);

  /**
   * @param sources 未能翻译的原文
   */
  void onFailed(IGGException exception, List<IGGTranslationSource> sources);
}
