/*
 * Supplies the IGGID to the repayment flow by reading it from the current session.
 */
package com.syvitia.sdk.payment;

import com.syvitia.sdk.account.IGGSession;

public class DefaultRepaymentCompatProxy implements IGGRepaymentCompatProxy{

    @Override
    public String getIGGID() {
        return IGGSession.currentSession.getIGGId();
    }
}
