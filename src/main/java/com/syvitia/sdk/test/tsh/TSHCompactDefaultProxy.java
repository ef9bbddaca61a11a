/*
 * Supplies the TSH compact layer with the user ID of the current session and the game ID of the
 * shared SDK instance. It inherits everything else from the SSO-token compat proxy.
 */
package com.syvitia.sdk.test.tsh;

import android.support.annotation.NonNull;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;
import com.syvitia.tsh.compact.TSHCompactProxy;

public class TSHCompactDefaultProxy extends IGGSSOTokenDefaultCompatProxy implements TSHCompactProxy {
  @NonNull
  @Override
  public String getIGGID() {
    return IGGSession.currentSession.getIGGId();
  }

  @NonNull
  @Override
  public String getGameId() {
    return IGGSDK.sharedInstance().getGameId();
  }
}
