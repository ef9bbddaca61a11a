/*
 * Forwards a third-party authorization profile to the current session's bindToThirdPartyAccount.
 * It then narrows the session's three-part result to the error and IGG id that the game's listener
 * expects.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.error.IGGException;

/**
 * Binds a third-party account to the IGG id of the current session.
 */
public class IGGThirdPartyAccountBindingScene {

    public interface IGGThirdPartyAccountBindListener {
        /**
         * @param igg_id on failure, the IGG id the third-party account is already bound to, or ""
         */
        void onComplete(IGGException e, String igg_id);
    }

    public void bind(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountBindListener listener) {
        IGGSession.currentSession.bindToThirdPartyAccount(profile, new IGGSession.IGGBindThirdPartyAccountListener() {
            @Override
            public void onComplete(IGGException e, String boundIggId, IGGUserBindingProfile bindingProfile) {
                // The binding profile returned by the session is dropped here, so callers of this
                // scene never see the server's data object.
                listener.onComplete(e, boundIggId);
            }
        });
    }
}
