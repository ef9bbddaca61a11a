package com.syvitia.sdk.realname.bean;

/**
 * Results of real name verification.
 *
 */
public class IGGRealNameVerificationResult {
    /**
     * Stays null until setState is called; shouldCommitIdentity treats null as needing submission.
     */
    private IGGRealNameVerificationState state;
    private boolean minor;
    /**
     * Stays 0 when the response carries no juveniles_level.
     */
    private int juvenilesLevel;
    private boolean holiday;

    public IGGRealNameVerificationState getState() {
        return state;
    }

    public void setState(IGGRealNameVerificationState state) {
        this.state = state;
    }

    /**
     * Gets whether the user is a minor.
     *
     * @return
     */
    public boolean isMinor() {
        return minor;
    }

    /**
     * Sets whether the user is a minor.
     *
     * @param minor
     */
    public void setMinor(boolean minor) {
        this.minor = minor;
    }

    /**
     * Gets the minor's level.
     *
     * @return
     */
    public int getJuvenilesLevel() {
        return juvenilesLevel;
    }

    /**
     * Sets the minor's level.
     *
     * @param juvenilesLevel
     */
    public void setJuvenilesLevel(int juvenilesLevel) {
        this.juvenilesLevel = juvenilesLevel;
    }

    /**
     * Gets Whether today is a holiday.
     *
     * @return
     */
    public boolean isHoliday() {
        return holiday;
    }

    /**
     * Sets Whether today is a holiday.
     *
     * @param holiday
     */
    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    /**
     * Returns whether the identification information needs to be submitted.
     * <li>Need to submit identification information: return "true"
     * <li>Don't need to submit authentication information: return "false"
     *
     * @return
     */
    public boolean shouldCommitIdentity() {
        // Only Authorized and Submitted skip submission. Null, Denied, Unauthorized and Unknown
        // all return true.
        boolean shouldCommit = state == null ||
                IGGRealNameVerificationState.IGGRealNameVerificationAuthorized != state &&
                        IGGRealNameVerificationState.IGGRealNameVerificationSumbitted != state;
        return shouldCommit;
    }

    @Override
    public String toString() {
        return "IGGRealNameVerificationResult{" +
                "state=" + state +
                ", isMinor=" + minor +
                ", juvenilesLevel=" + juvenilesLevel +
                ", isHoliday=" + holiday +
                '}';
    }
}
