package com.syvitia.sdk.utils.common;

import android.content.Context;

import com.syvitia.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes the app config's "_" field: the meta data JSON, sent as standard Base64 of its UTF-8
 * bytes.
 */
public class MetaDataDecoder {

    /**
     * @return the meta data JSON text. Input that is not Base64 throws IllegalArgumentException.
     */
    public String decode(Context context, String encoded) {
        return new String(Base64.decode(encoded.trim().getBytes(StandardCharsets.US_ASCII)), StandardCharsets.UTF_8);
    }
}
