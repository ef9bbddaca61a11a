package com.syvitia.sdk;

import android.text.TextUtils;

/**
 *  <h3>版本号规范</h3>
 *    <h4>正式版</h4>VersionNumber = Major.Minor.Patch <p>
 *    <h4>supplemental update, starting with SU</h4>VersionNumber = Major.Minor.Patch<b>＋</b>SU.Update<p>
 *    <h4>Alpha, starting with alpha</h4>VersionString = Major.Minor.Patch<b>-alpha</b>.revision<p>
 *    <h4>Beta, starting with beta</h4>VersionString = Major.Minor.Patch<b>-beta</b>.revision<p>
 *
 * <ol>
 *      <li>a{@code Major}.{@code Minor}.{@code Patch}  for final release</li>
 *      <li>a{@code Major}.{@code Minor}.{@code Patch} with {@code SU}.{@code Update} for supplement update</li>
 *      <li>a{@code Major}.{@code Minor}.{@code Patch}-alpha.{@code Revision} for alpha</li>
 *      <li>a{@code Major}.{@code Minor}.{@code Patch}-beta.{@code Revision} for beta</li>
 * </ol>
 *
 * <ul>
 *      <li>{@code Major} and {@code Minor} are MANDATORY fields</li>
 * </ul>
 *
 * */

public class SdkVersion  {

    // alpha with format: Major.Minor.Patch-alpha.Revision
    private static final String ALPHA_SUFFIX = "-alpha";
    // beta with format: Major.Minor.Patch-beta.Revision
    private static final String BETA_SUFFIX = "-beta";
    // supplemental update with format: Major.Minor.Patch with SU.Update
    private static final String SUPPLEMENTAL_UPDATE = " with Supplemental Update ";

    /**
     * Marker searched for in the version string. getQualifiedName replaces it with
     * SUPPLEMENTAL_UPDATE and getExtraInfo with "(SU...)".
     */
    private static final String SU_SUFFIX = " with SU";

    private static final String ORIGINAL_RELEASE = "Original Release";

    private static final String SUPPLEMENTAL_RELEASE_PREFIX = "Release with Supplemental Update ";

    private static final String SDK_PREFIX = "IGGSDK/";

    private String version;

    public SdkVersion(String version){
        this.version = version;
    }

    public String getMajor(){
        return isValid() ? version.split("\\.")[0] : "";
    }

    public String getMinor(){
        return isValid() ? version.split("\\.")[1] : "";
    }

    public String getPatch(){
        if( isValid() ){
            // The markers are tested in a fixed order: SU, then alpha, then beta. A version
            // carrying several is classified by the first one found. Because the check is > 0, a
            // marker at position 0 does not count.
            if( version.indexOf(SU_SUFFIX) > 0 ){
                // supplemental update
                return version.split("\\.")[2].split(SU_SUFFIX)[0];
            }else if( version.indexOf(ALPHA_SUFFIX) > 0 ){
                return version.split("\\.")[2].split(ALPHA_SUFFIX)[0];
            }else if( version.indexOf(BETA_SUFFIX) > 0 ){
                return version.split("\\.")[2].split(BETA_SUFFIX)[0];
            }else {
                // x.y.z
                return version.split("\\.")[2];
            }
        }else{
            return "";
        }
    }

    public String getVersion(){
        return version;
    }

    public String getReleaseType(){
        if( isValid() ){
            if( version.indexOf(SU_SUFFIX) > 0 ){
                // supplemental update
                return SUPPLEMENTAL_RELEASE_PREFIX + version.split("\\.")[2].split(SU_SUFFIX)[1];
            }else if( version.indexOf(ALPHA_SUFFIX) > 0 ){
                // Yields "alpha " followed by the text after "-alpha.".
                return ALPHA_SUFFIX.replace("-", "") + " " + version.split(ALPHA_SUFFIX + ".")[1];
            }else if( version.indexOf(BETA_SUFFIX) > 0 ){
                return BETA_SUFFIX.replace("-", "") + " " + version.split(BETA_SUFFIX + ".")[1];
            }else{
                // with no suffix, release with no suffix, means Original Release
                return ORIGINAL_RELEASE;
            }
        }else{
            return "";
        }
    }

    public String getQualifiedName(){
        if( isValid() ){
            if( version.indexOf(SU_SUFFIX) > 0 ){
                // supplemental update
                return version.split(SU_SUFFIX)[0] + SUPPLEMENTAL_UPDATE + version.split(SU_SUFFIX)[1];
            }else if( version.indexOf(ALPHA_SUFFIX) > 0 ){
                return version + " " + ORIGINAL_RELEASE; // x.y.z-suffix.x
            }else if( version.indexOf(BETA_SUFFIX) > 0 ){
                return version + " " + ORIGINAL_RELEASE;
            }else{
                // with no suffix, release with no suffix, means Original Release
                return version + " " + ORIGINAL_RELEASE;
            }
        }else{
            return "";
        }
    }

    /**
     * @return IGGSDK/major.minor.patch(SU.Update)
     */
    public String getExtraInfo(){
        if( isValid() ){
            if( version.indexOf(SU_SUFFIX) > 0 ){
                // supplemental update
                return SDK_PREFIX + version.split(SU_SUFFIX)[0] + "(" + SU_SUFFIX.trim() + version.split(SU_SUFFIX)[1] + ")";
            }else if( version.indexOf(ALPHA_SUFFIX) > 0 ){
                String[] alphaParts = version.split(ALPHA_SUFFIX + ".");
                return SDK_PREFIX + alphaParts[0] + "(" + ALPHA_SUFFIX.replace("-", "") + " " + alphaParts[1] + ")"; // x.y.z-suffix.x
            }else if( version.indexOf(BETA_SUFFIX) > 0 ){
                return SDK_PREFIX + version;
            }else{
                // with no suffix, release with no suffix, means Original Release
                return SDK_PREFIX + version;
            }
        }else{
            return "";
        }
    }

    private boolean isValid(){
        return !TextUtils.isEmpty(version) && version.split("\\.").length >= 2;
    }

}
