/*
 * Holds per-request connection settings: two timeouts, both defaulting to 15 * 1000 = 15000, and
 * four flags that all default to true. Instances can be changed in place through the setters or
 * made through the nested Builder. newBuilder().build() yields an independent copy with the same
 * six values, which is how HTTPRequest.Builder avoids sharing one config object between requests.
 */
package com.syvitia.sdk.service.network.http.request;

public class HTTPRequestConfig {
    private int connectTimeOut = 15 * 1000;
    private int readTimeOut =15*1000;
    /**
     * Not read by HTTPRequest.enableDoOutput, which decides the output flag from the request's own
     * field and method.
     */
    private boolean doOutput = true;
    private boolean doInput = true;
    private boolean useCaches = true;
    private boolean shouldRetry = true;

    public int getConnectTimeOut() {
        return connectTimeOut;
    }

    public void setConnectTimeOut(int connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public boolean isDoOutput() {
        return doOutput;
    }

    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public void setDoInput(boolean doInput) {
        this.doInput = doInput;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public void setUseCaches(boolean useCaches) {
        this.useCaches = useCaches;
    }

    public boolean isShouldRetry() {
        return shouldRetry;
    }

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    public Builder newBuilder(){
        return new Builder(this);
    }

    public static class Builder{

        /**
         * These defaults repeat the outer class's, so new Builder().build() has the same values as
         * new HTTPRequestConfig().
         */
        private int connectTimeOut = 15 * 1000;
        private int readTimeOut =15*1000;
        private boolean doOutput = true;
        private boolean doInput = true;
        private boolean useCaches = true;
        private boolean shouldRetry = true;

        public Builder(){

        }

        /**
         * Starts from every field of an existing config; later builder calls override individual
         * values without touching the source.
         */
        public Builder(HTTPRequestConfig requestConfig){
            this.connectTimeOut=requestConfig.connectTimeOut;
            this.readTimeOut=requestConfig.readTimeOut;
            this.doOutput=requestConfig.doOutput;
            this.doInput=requestConfig.doInput;
            this.useCaches=requestConfig.useCaches;
            this.shouldRetry=requestConfig.shouldRetry;
        }

        public Builder connectTimeOut(int connectTimeOut) {
            this.connectTimeOut =connectTimeOut;
            return this;
        }

        public Builder readTimeOut(int readTimeOut) {
            this.readTimeOut =readTimeOut;
            return this;
        }

        public Builder doOutput(boolean doOutput) {
            this.doOutput =doOutput;
            return this;
        }

        public Builder doInput(boolean doInput) {
            this.doInput =doInput;
            return this;
        }

        public Builder useCaches(boolean useCaches) {
            this.useCaches =useCaches;
            return this;
        }

        public Builder shouldRetry(boolean shouldRetry) {
            this.shouldRetry =shouldRetry;
            return this;
        }

        /**
         * Returns a new object on each call and writes the fields directly, so later builder
         * changes never alter configs that were already built.
         */
        public HTTPRequestConfig build(){
            HTTPRequestConfig requestConfig = new HTTPRequestConfig();
            requestConfig.connectTimeOut=connectTimeOut;
            requestConfig.readTimeOut=readTimeOut;
            requestConfig.doOutput=doOutput;
            requestConfig.doInput=doInput;
            requestConfig.useCaches=useCaches;
            requestConfig.shouldRetry=shouldRetry;
            return requestConfig;
        }
    }
}
