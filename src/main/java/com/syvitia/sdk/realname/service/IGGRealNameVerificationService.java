/*
 * Asks the server for a user's real-name verification status and passes the outcome to an
 * IGGVerificationStateListener. requestState sends one GET request built from the access token,
 * real name and ID card number. In the request callback it handles two cases. On a transport
 * failure, wrapException maps the request code to a 2901xx error. Otherwise it parses the JSON
 * body into an IGGRealNameVerificationResult. Each outcome is reported with a single onResult call
 * that carries an exception and a result, and the result is null whenever the exception reports a
 * failure.
 */
package com.syvitia.sdk.realname.service;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.realname.errorcode.ErrorCodes;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real name verification service
 *
 */
public class IGGRealNameVerificationService {

    private static final String TAG = "RealNameVerificationService";

    /**
     * Nothing is checked locally, and the three values go straight into the URL. The listener may
     * be null, in which case the response is fetched but ignored.
     */
    public void requestState(final String accessToken, final String realName, final String idCardNumber, final IGGVerificationStateListener listener) {
        IGGService service = new IGGService();
        // 10000 is passed as the request timeout argument, and a fresh set of default request
        // headers is attached.
        service.getRequest(IGGURLHelper.getRealNameVerificationURL(accessToken, realName, idCardNumber), null, 10000,
                new IGGDefaultRequestHeaders(), new IService.HeadersRequestListener() {
                    @Override
                    public void onHeadersRequestFinished(IGGException e, Map<String, List<String>> map, String rawResponse) {
                        // With no listener, the callback returns at once, so no parsing or logging
                        // happens.
                        if (listener != null) {
                            // A transport-level failure skips body parsing entirely, and the
                            // request error is translated by wrapException.
                            if (e.isOccurred()) {
                                listener.onResult(wrapException(e), null);
                            } else {
                                try {
                                    JSONObject totalJson = new JSONObject(rawResponse);
                                    IGGRealNameVerificationResult result = new IGGRealNameVerificationResult();

                                    // The body must carry an error object with an integer code. If
                                    // either is missing, a JSONException sends control to the
                                    // 290104 branch below.
                                    int code = totalJson.getJSONObject("error").getInt("code");
                                    // Only code 0 reads the data object. Any other code, for
                                    // example 1, becomes a 290101 error that carries that code.
                                    if (code == 0) {
                                        // success
                                        JSONObject json = totalJson.getJSONObject("data");
                                        // state
                                        int verificationState = json.getInt("state");
                                        // Defaults to Unknow, so a server state outside 1, 2, 0
                                        // and -1 (for example 3) still gives a non-null state.
                                        // shouldCommitIdentity treats that state as still needing
                                        // submission.
                                        IGGRealNameVerificationState verificationStateObject = IGGRealNameVerificationState.IGGRealNameVerificationUnknow;
                                        switch (verificationState) {
                                            case 1:
                                                verificationStateObject = IGGRealNameVerificationState.IGGRealNameVerificationAuthorized;
                                                break;
                                            case 2:
                                                verificationStateObject = IGGRealNameVerificationState.IGGRealNameVerificationDenied;
                                                break;
                                            case 0:
                                                verificationStateObject = IGGRealNameVerificationState.IGGRealNameVerificationSumbitted;
                                                break;
                                            case -1:
                                                verificationStateObject = IGGRealNameVerificationState.IGGRealNameVerificationUnauthorized;
                                                break;
                                            default:
                                                break;
                                        }
                                        result.setState(verificationStateObject);
                                        // is minor
                                        if (json.has("is_adult")) {
                                            // is_adult is read as an int, and 0 means minor. Any
                                            // other value, for example 1, marks an adult. A
                                            // missing key leaves minor at its default of false.
                                            int isMinor = json.getInt("is_adult");
                                            if (isMinor == 0) {
                                                // is minor
                                                result.setMinor(true);
                                            } else {
                                                // not minor
                                                result.setMinor(false);
                                            }
                                        }
                                        // juveniles level
                                        if (!json.isNull("juveniles_level")) {
                                            // Reached only when the key is present and not JSON
                                            // null, because isNull is true for both. Otherwise
                                            // juvenilesLevel keeps its default of 0.
                                            int juvenilesLevel = json.getInt("juveniles_level");
                                            result.setJuvenilesLevel(juvenilesLevel);
                                        }
                                        // is holiday
                                        if (!json.isNull("extra")) {
                                            // extra is optional. Inside it, today_is_legal_holiday
                                            // uses 0 for no holiday and any non-zero value, for
                                            // example 1, for a holiday. If the key is absent,
                                            // holiday stays false.
                                            JSONObject extraJson = json.getJSONObject("extra");
                                            if (!extraJson.isNull("today_is_legal_holiday")) {
                                                int isHoliday = extraJson.getInt("today_is_legal_holiday");
                                                if (isHoliday == 0) {
                                                    // no holiday
                                                    result.setHoliday(false);
                                                } else {
                                                    // holiday
                                                    result.setHoliday(true);
                                                }
                                            }
                                        }

                                        // juveniles level
                                        if (!json.isNull("juveniles_level")) {
                                            int juvenilesLevel = json.getInt("juveniles_level");
                                            result.setJuvenilesLevel(juvenilesLevel);
                                        }
                                        // is holiday
                                        if (!json.isNull("extra")) {
                                            JSONObject extraJson = json.getJSONObject("extra");
                                            if (!extraJson.isNull("today_is_legal_holiday")) {
                                                int isHoliday = extraJson.getInt("today_is_legal_holiday");
                                                if (isHoliday == 0) {
                                                    // no holiday
                                                    result.setHoliday(false);
                                                } else {
                                                    // holiday
                                                    result.setHoliday(true);
                                                }
                                            }
                                        }

                                        // juveniles level
                                        if (!json.isNull("juveniles_level")) {
                                            int juvenilesLevel = json.getInt("juveniles_level");
                                            result.setJuvenilesLevel(juvenilesLevel);
                                        }
                                        // is holiday
                                        if (!json.isNull("extra")) {
                                            JSONObject extraJson = json.getJSONObject("extra");
                                            if (!extraJson.isNull("today_is_legal_holiday")) {
                                                int isHoliday = extraJson.getInt("today_is_legal_holiday");
                                                if (isHoliday == 0) {
                                                    // no holiday
                                                    result.setHoliday(false);
                                                } else {
                                                    // holiday
                                                    result.setHoliday(true);
                                                }
                                            }
                                        }

                                        // noneException marks success alongside the populated
                                        // result.
                                        listener.onResult(IGGException.noneException(), result);
                                    } else {
                                        // The server's non-zero code is passed into the error, so
                                        // callers can see which code the server returned.
                                        IGGException err = IGGExceptionUtils.instantiatedIGGException(ErrorCodes.ERROR_CODE_290101, "10", code);
                                        listener.onResult(err, null);
                                    }
                                } catch (JSONException e1) {
                                    // Reached when the body is not JSON, when a required key such
                                    // as error, code, data or state is missing, or when a value
                                    // cannot be read as an int.
                                    LogUtils.e(TAG, "", e1);
                                    IGGException err = IGGException.exception("301");
                                    // A parse failure is reported as 290104 wrapping a 301 error.
                                    // wrapException uses the same top-level code for request codes
                                    // 5000 and 5001.
                                    listener.onResult(IGGException.exception(ErrorCodes.ERROR_CODE_290104, "20").underlyingException(err), null);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Maps a failed request to a verification error and keeps the request's code as the underlying
     * exception.
     */
    private IGGException wrapException(IGGException e) {
        IGGException newE;

        // Only the code of the request error is copied into the underlying exception.
        IGGException err = IGGException.exception(e.getCode()); // request exception

        int code;
        try {
            code = e.getCodeInteger();
        } catch (Exception ex) {
            LogUtils.e(TAG, "", ex);
            // A code that cannot be read as an integer falls back to 0, which lands in the default
            // 290102 branch.
            code = 0;
        }

        // Request codes 4000 and 6000 map to 290103 and 5000 and 5001 map to 290104. Every other
        // code, for example 404, maps to 290102.
        switch (code) {
            case 4000:
            case 6000:
                newE = IGGException.exception(ErrorCodes.ERROR_CODE_290103, "32").underlyingException(err);
                break;
            case 5000:
            case 5001:
                newE = IGGException.exception(ErrorCodes.ERROR_CODE_290104, "20").underlyingException(err);
                break;
            default:
                newE = IGGException.exception(ErrorCodes.ERROR_CODE_290102, "10").underlyingException(err);
                break;
        }
        return newE;
    }
}
