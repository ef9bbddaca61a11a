/*
 * Mutable holder of the passport token; the token stays null until setToken is called.
 */
package com.syvitia.sdk.account.iggpassport.bean;

/**
 * Result of a successful passport login or binding: the token the passport page returned.
 */
public class IGGPassportLoginResult2 {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
