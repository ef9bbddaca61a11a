/*
 * Exposes the app-rating and feedback error codes as read-only strings, each backed by a private
 * companion var that only the companion itself can change. Codes starting 3101 are for app rating
 * and 3102 for feedback, with final digits 01 for unknown, 02 for system network and 03 for remote
 * data.
 */
package com.syvitia.sdk.apprating.error

interface IGGAppRatingErrorCode {
    companion object {
        private var appRatingErrorForUnknow = "310101"
        private var appRatingErrorForSystemNetwork = "310102"
        private var appRatingErrorForRemoteData = "310103"
        private var feedbackErrorForUnknow = "310201"
        private var feedbackErrorForSystemNetwork = "310202"
        private var feedbackErrorForRemoteData = "310203"

        val APPRATING_ERROR_FOR_UNKNOW: String
            get() = appRatingErrorForUnknow
        
        val APPRATING_ERROR_FOR_SYSTEM_NETWORK: String
            get() = appRatingErrorForSystemNetwork
        
        val APPRATING_ERROR_FOR_REMOTE_DATA: String
            get() = appRatingErrorForRemoteData

        val FEEDBACK_ERROR_FOR_UNKNOW: String
            get() = feedbackErrorForUnknow

        val FEEDBACK_ERROR_FOR_SYSTEM_NETWORK: String
            get() = feedbackErrorForSystemNetwork

        val FEEDBACK_ERROR_FOR_REMOTE_DATA: String
            get() = feedbackErrorForRemoteData
    }

}
