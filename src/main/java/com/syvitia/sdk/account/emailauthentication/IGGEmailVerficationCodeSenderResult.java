/*
 * Holds a countdown in seconds; each getCountdownTimer call builds a new resend timer from it, so
 * a countdown of 60 gives a 60000 millisecond timer.
 */
package com.syvitia.sdk.account.emailauthentication;

public class IGGEmailVerficationCodeSenderResult {
    private int countdown;

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public IGGEmailVerficationCodeResendingCountdownTimer getCountdownTimer() {
        return new IGGEmailVerficationCodeResendingCountdownTimer(countdown * 1000);
    }
}
