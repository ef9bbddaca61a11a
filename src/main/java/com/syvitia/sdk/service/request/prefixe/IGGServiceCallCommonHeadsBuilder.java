/*
 * Two forms: from a path and its params alone, or with a headers map as well; both return the
 * heads as a map.
 */
package com.syvitia.sdk.service.request.prefixe;

import java.util.Map;

/**
 * Builds the common signed heads (IGG-NonceStr, IGG-GameId, IGG-UDID, IGG-UIID, IGG-Sign,
 * IGG-Ver) of a request path and its parameters.
 */
public interface IGGServiceCallCommonHeadsBuilder {

    Map<String, String> build(String path, Map<String, String> params);

    Map<String, String> build(String path, Map<String, String> params, Map<String, String> headers);
}
