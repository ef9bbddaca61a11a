/*
 * Holds the settings of one service request (URL builder, header and parameter maps, HTTP method,
 * output flag and a finish listener) as a mutable bean. The bean is filled either through its
 * setters or through the nested Builder. The Builder collects the same values and copies them
 * across in build(), keeping the header map only when it is a HashMap. enableDoOutput() combines
 * the stored flag with the method, so the flag counts only for GET. The listener interface takes
 * an IGGException together with a response string.
 */
package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.ServiceURLBuilder;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class IGGServiceRequest {

    private static final String TAG = "IGGServiceRequest";

    // 参数列表
    private ServiceURLBuilder serviceURLBuilder;
    /**
     * Stays null when the Builder was given a Map that is not a HashMap, because build() then
     * skips setHeads.
     */
    private HashMap<String, String> heads;
    private HashMap<String, String> parameters;
    private RequestMethod method;
    private boolean doOutput;
    private IGGServiceRequestFinishListener requestFinishListener;

    public enum RequestType {
        UNFLAT_STRUCT, FLAT_STRUCT, GENERAL
    }

    public enum RequestMethod {
        POST, GET, UPDATE, PUT, PATCH
    }

    public ServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public void setServiceURLBuilder(ServiceURLBuilder serviceURLBuilder) {
        this.serviceURLBuilder = serviceURLBuilder;
    }

    public HashMap<String, String> getHeads() {
        return heads;
    }

    public void setHeads(HashMap<String, String> heads) {
        this.heads = heads;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public void setEnableDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    /**
     * Only GET returns the stored flag; POST, UPDATE, PUT, PATCH and a null method all return
     * true, so setEnableDoOutput(false) changes the result only for a GET request.
     */
    public boolean enableDoOutput() {
        if (method == RequestMethod.GET) {
            return doOutput;
        } else {
            return true;
        }
    }

    public IGGServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public void setRequestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
        this.requestFinishListener = requestFinishListener;
    }

    @SuppressWarnings("rawtypes")
    public static class Builder {
        // 参数列表
        private ServiceURLBuilder serviceURLBuilder;
        /**
         * Declared as the wider Map type although the request stores a HashMap; build() narrows it
         * with an instanceof check.
         */
        private Map<String, String> heads;
        private HashMap<String, String> parameters;
        private RequestMethod method;
        /**
         * Defaults to false, so a GET built without setEnableDoOutput(true) reports no output.
         */
        private boolean doOutput;
        private IGGServiceRequestFinishListener requestFinishListener;

        public Builder() {

        }

        public Builder serviceURLBuilder(ServiceURLBuilder serviceURLBuilder) {
            this.serviceURLBuilder = serviceURLBuilder;
            return this;
        }

        public Builder heads(Map<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public Builder parameters(HashMap<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder method(RequestMethod method) {
            this.method = method;
            return this;
        }

        public Builder setEnableDoOutput(boolean doOutput) {
            this.doOutput = doOutput;
            return this;
        }

        public Builder requestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
            this.requestFinishListener = requestFinishListener;
            return this;
        }

        /**
         * Each call makes a new request but assigns the same map and listener references, nulls
         * included, so later edits to a map passed in are seen by every request built from it.
         */
        public IGGServiceRequest build() {
            IGGServiceRequest request = new IGGServiceRequest();
            request.setServiceURLBuilder(serviceURLBuilder);
            if (heads != null) {
                // A header map of another Map type, such as a TreeMap, is logged and dropped
                // rather than failing the build, leaving the request's heads null.
                if (heads instanceof HashMap) {
                    request.setHeads((HashMap<String, String>) heads);
                } else {
                    LogUtils.e(TAG, "heads is not a HashMap!");
                }
            }
            request.setParameters(parameters);
            request.setMethod(method);
            request.setEnableDoOutput(doOutput);
            request.setRequestFinishListener(requestFinishListener);
            return request;
        }
    }

    public interface IGGServiceRequestFinishListener {
        void onFinished(IGGException exception, String data);
    }
}
