/*
 * The hosts array is package-visible and not copied, so code in this package reads it directly.
 */
package com.syvitia.sdk.utils.common;

/**
 * A family of server routes; each has its base hosts in order of preference.
 */
public enum IGGRuleType {
    UMS("ums.example", "ums-backup.example");

    final String[] hosts;

    IGGRuleType(String... hosts) {
        this.hosts = hosts;
    }
}
