/*
 * The fields are set once in the constructor and never change. When the agreement service builds
 * an agreement, a missing title or url becomes an empty string, while the id is always present.
 */
package com.syvitia.sdk.agreementsigning.bean;

/**
 * One agreement as the agreement server lists it: the id that signing sends back, and the title
 * and page address the game shows to the user.
 */
public class IGGAgreement {

    private final String id;
    private final String title;
    private final String url;

    public IGGAgreement(String id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
