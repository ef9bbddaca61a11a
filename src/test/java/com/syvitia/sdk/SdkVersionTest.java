/*
 * Checks how SdkVersion splits a version string into major, minor and patch parts plus a release
 * label, and how it builds the qualified name and the extra-info string from them. The cases are a
 * final release, alpha and beta suffixes after a hyphen, a "with SU" suffix, and strings that do
 * not parse. Each test builds its own SdkVersion and only reads getters, so the tests share no
 * state.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkVersionTest {

    @Test
    public void parsesFinalRelease() {
        SdkVersion version = new SdkVersion("3.12.7");
        assertEquals("3", version.getMajor());
        assertEquals("12", version.getMinor());
        assertEquals("7", version.getPatch());
        assertEquals("Original Release", version.getReleaseType());
        assertEquals("3.12.7 Original Release", version.getQualifiedName());
        assertEquals("IGGSDK/3.12.7", version.getExtraInfo());
    }

    @Test
    public void parsesAlphaAndBeta() {
        // With a "-alpha.3" suffix the patch stays "1", and the label "alpha 3" goes in
        // parentheses in the extra info, which for a final release carries only the number.
        SdkVersion alpha = new SdkVersion("2.4.1-alpha.3");
        assertEquals("1", alpha.getPatch());
        assertEquals("alpha 3", alpha.getReleaseType());
        assertEquals("IGGSDK/2.4.1(alpha 3)", alpha.getExtraInfo());

        SdkVersion beta = new SdkVersion("2.4.1-beta.9");
        assertEquals("1", beta.getPatch());
        assertEquals("beta 9", beta.getReleaseType());
    }

    @Test
    public void parsesSupplementalUpdate() {
        // "with SU5" becomes "Supplemental Update 5": the release type adds a "Release with"
        // prefix, while the qualified name keeps only "with".
        SdkVersion version = new SdkVersion("4.0.2 with SU5");
        assertEquals("2", version.getPatch());
        assertEquals("Release with Supplemental Update 5", version.getReleaseType());
        assertEquals("4.0.2 with Supplemental Update 5", version.getQualifiedName());
    }

    @Test
    public void invalidVersionGivesEmptyParts() {
        // A one-part string does not parse, and the parts come back empty rather than as an
        // exception; a null string gives an empty qualified name the same way.
        SdkVersion version = new SdkVersion("7");
        assertEquals("", version.getMajor());
        assertEquals("", version.getReleaseType());
        assertEquals("", new SdkVersion(null).getQualifiedName());
    }
}
