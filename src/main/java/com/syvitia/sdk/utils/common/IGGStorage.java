/*
 * Builds API URLs for a storage service from a data-centre node that is fixed at construction.
 * Each URL is the HTTP head from IGGURLHelper, then a host chosen for the node, then the given api
 * path.
 */
package com.syvitia.sdk.utils.common;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;

public class IGGStorage {

    private IGGSDKConstant.IGGIDC idc;

    public IGGStorage(IGGSDKConstant.IGGIDC node){
        idc = node;
    }


    public IGGSDKConstant.IGGIDC getNode(){
        return idc;
    }

    public String getAPIURL(String api){
        String head = "";
        // For TW, the host also depends on the SDK family: FP selects the partner host. A node not
        // listed here leaves head empty, so only the api path is returned. A null node throws
        // NullPointerException at this switch.
        switch (idc){
            case SND:
                head = IGGURLHelper.getHttpHead()+"files-one.example/";
                break;
            case TW:
                if (IGGSDK.sharedInstance().getFamily() == IGGSDKConstant.IGGFamily.FP) {
                    head = IGGURLHelper.getHttpHead()+"files-two-partner.example/";
                } else {
                    head = IGGURLHelper.getHttpHead()+"files-two.example/";
                }
                break;
            case SG:
                head = IGGURLHelper.getHttpHead()+"files-three.example/";
                break;
            case EU:
                head = IGGURLHelper.getHttpHead()+"files-four.example/";
                break;
        }

        return head+api;
    }
}
