/*
 * The constants carry no numeric value, so ordinal order is all that a comparison between them can
 * use.
 */
package com.syvitia.sdk.realname.bean;

/**
 * Real-name verification state as the server reports it (1, 2, 0, -1; anything else is unknown).
 */
public enum IGGRealNameVerificationState {
    IGGRealNameVerificationAuthorized,
    IGGRealNameVerificationDenied,
    IGGRealNameVerificationSumbitted,
    IGGRealNameVerificationUnauthorized,
    IGGRealNameVerificationUnknow
}
