/*
 * Receives a none-exception when signing succeeded, and otherwise the code of the failure.
 */
package com.syvitia.sdk.agreementsigning.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGSigningListener {
    void onSigned(IGGException exception);
}
