/*
 * Turns the request methods of the service interface into calls on one shared API gateway, and
 * turns each gateway outcome back into the listener type the caller chose. Each public method
 * builds a header map and an HTTPRequestConfig (timeouts, retry, output and input flags), and
 * sometimes a string or multipart body, then passes a callback to the gateway's get or post. Most
 * callbacks extend the inner Callback: its onResponse and onConnectionError fill a result map
 * under the status, raw-response and error keys, then call dispatchResult, which reads the map
 * back and calls the listener. ETag and headers requests override both handlers to fill extra
 * keys. Downloads use FileDownloadCallback, which writes the response stream to a file before
 * notifying.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestBytesBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.service.network.http.request.HTTPRequestFileBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.request.HTTPRequestMultipartBody;
import com.syvitia.sdk.service.network.http.request.HTTPRequestStringBody;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;
import com.syvitia.sdk.service.network.http.response.HTTPResponseBody;
import com.syvitia.sdk.service.request.api.APIGateway;
import com.syvitia.sdk.service.request.api.APIGatewayCallback;
import com.syvitia.sdk.service.request.api.APIGatewayImpl;
import com.syvitia.util.AsyncTask;
import com.syvitia.util.FileHelper;
import com.syvitia.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * This is an implement of {@link IService} 
 * 
 */
public class IGGService implements IService {

	/**
	 * Log tag for every LogUtils call in this class, including the nested callbacks.
	 */
	private final static String TAG                = "IGGService";
	
	/**
	 * Fixed multipart boundary, used only by the file-map postRequest; postFileRequest makes a
	 * fresh random boundary for each request.
	 */
	private final static String BOUNDARY           = "-----igg---sdk";
	private final static String CHARSET_NAME       = "UTF-8";

	/**
	 * Keys of the result map that each callback fills and each dispatchResult reads back. The
	 * literal keys "ETag", "isSourceUpdate", "headers" and "file" are used the same way for
	 * particular request kinds.
	 */
	private final static String STATUS_CODE_KEY = "statuscode";
	private final static String RAW_RESPONSE_KEY = "rawresponse";
	private final static String IGG_ERROR_KEY = "iggerror";

	/**
	 * One gateway shared by every request method of this instance, so an interceptor added to it
	 * applies to all later requests.
	 */
	private APIGateway apiGateway;

	public IGGService() {
		apiGateway = APIGatewayImpl.create(null, null);
		// Registered at construction, so it is already on the gateway before the first request and
		// before any interceptor added through addHTTPInterceptor.
		apiGateway.addHTTPInterceptor(new HTTPHeadersInterceptor());
	}
	
	@Override
	public void addHTTPInterceptor(HTTPInterceptor interceptor) {
		// Adds to the shared gateway, so the interceptor also affects requests from every other
		// method of this object from then on.
		apiGateway.addHTTPInterceptor(interceptor);
	}

	/**GET
	 * {@inheritDoc}
	 */
	@Override
	public HTTPCall getRequest(String url,
							   HashMap<String, String> requestParams,
							   String etag,
							   final GetRequestWithETagListener listener) {
		// Passes a null headers delegate; the overload sets the default connect and read timeouts.
		return getRequest(url, requestParams, etag, null, listener);
	}

	/**
	 * {@inheritDoc}
     */
	@Override
	public HTTPCall getRequest(String url,
							   HashMap<String, String> requestParams,
							   String etag,
							   HTTPRequestHeadersDelegate headersDelegate,
							   final GetRequestWithETagListener listener) {
		// The only header this request adds itself is If-None-Match; the delegate and interceptors
		// may add more.
		Map<String, String> headers = new HashMap<String, String>();
		// A null etag becomes an empty string, so If-None-Match is always sent. With no stored ETag
		// the server is expected to answer 200.
		if (etag == null) {
			etag = "";
		}
		headers.put("If-None-Match", etag);
		HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
				.connectTimeOut(CONNECTION_TIMEOUT_DELAY)
				.readTimeOut(SO_TIMEOUT_DELAY).build();
		// This Callback overrides both onResponse and onConnectionError, so the base mapping is
		// not used here. dispatchResult expects the keys "ETag", "isSourceUpdate", raw response
		// and error, and every path of these overrides puts all four.
		return apiGateway.get(url, requestParams, headers, headersDelegate, requestConfig, new Callback() {
			@Override
			void dispatchResult(HashMap<String, Object> resultMap) {
				IGGException error = (IGGException) resultMap.get(IGG_ERROR_KEY);
				String eTag = (String) resultMap.get("ETag");
				// The cast unboxes straight away, which works because both handlers below always
				// put a Boolean under this key.
				boolean isSourceUpdate = (Boolean) resultMap.get("isSourceUpdate");
				String result = (String) resultMap.get(RAW_RESPONSE_KEY);

				// With a null listener the response is still received, but nothing is reported.
				if (listener != null)
					listener.onFinished(error, isSourceUpdate, eTag, result);
			}

			@Override
			public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
				// Same map shape as the base Callback, plus ETag and isSourceUpdate and minus the
				// status code, which this dispatchResult never reads.
				HashMap<String, Object> resultMap = new HashMap<String, Object>();
				// On 304 the ETag from the response headers is passed through as well. The caller
				// is expected to store it and send it back as the next etag.
				String eTag = httpResponse.getHeaders().get("ETag");
				LogUtils.i(TAG, "ETag:"+ eTag);
				resultMap.put("ETag", eTag);
				int code = httpResponse.getCode();
				// Example: 200 gives the body text, isSourceUpdate true and no error. 304 gives a
				// null body, false and no error. Any other code, such as 500, gives null, false
				// and the error built from "6000".
				if (code == 200) {
					resultMap.put(RAW_RESPONSE_KEY, httpResponse.getBody().getString());
					resultMap.put("isSourceUpdate", true);
					resultMap.put(IGG_ERROR_KEY, IGGException.noneException());
				} else if (code == 304) {
					resultMap.put(RAW_RESPONSE_KEY, null);
					resultMap.put("isSourceUpdate", false);
					resultMap.put(IGG_ERROR_KEY, IGGException.noneException());
				} else {
					resultMap.put(RAW_RESPONSE_KEY, null);
					resultMap.put("isSourceUpdate", false);
					resultMap.put(IGG_ERROR_KEY, IGGException.exception("6000"));
				}

				dispatchResult(resultMap);
			}

			@Override
			public void onConnectionError(HTTPRequest httpRequest, HTTPException ex) {
				HashMap<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put(RAW_RESPONSE_KEY, null);
				// No response arrived, so the listener receives a null ETag together with the
				// "4000" error.
				resultMap.put("ETag", null);
				resultMap.put("isSourceUpdate", false);
				resultMap.put(IGG_ERROR_KEY, IGGException.exception("4000"));
				dispatchResult(resultMap);
			}
		});
	}

	@Override
	public HTTPCall getRequest(String url,
							   HashMap<String, String> parameters,
							   final int connectTimeOut,
							   final int readTimeOut,
							   HTTPRequestHeadersDelegate headersDelegate,
							   final GeneralRequestListener listener) {
		// Starts empty; extra headers come only from the headers delegate and the interceptors.
		HashMap<String, String> headers = new HashMap<String, String>();
		HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder()
				.connectTimeOut(connectTimeOut)
				.readTimeOut(readTimeOut).build();
		// Uses the base Callback mapping. 200 and 304 count as success. Any other code is passed
		// on as statusCode with a null result and the "6000" error. A connection failure reports
		// statusCode 0.
		return apiGateway.get(url, parameters, headers, headersDelegate, requestConfig, new Callback() {
			@Override
			void dispatchResult(HashMap<String, Object> resultMap) {
				// Unboxing works because every path of the base Callback puts an Integer under
				// this key.
				int statusCode = (Integer) resultMap.get(STATUS_CODE_KEY);
				IGGException error = (IGGException) resultMap.get(IGG_ERROR_KEY);
				String result = resultMap.get(RAW_RESPONSE_KEY) != null ? (String) resultMap.get(RAW_RESPONSE_KEY) : null;

				if (listener != null)
					listener.onGeneralRequestFinished(error, statusCode, result);
			}
		});
	}

	@Override
	public HTTPCall getRequest(String url, HashMap<String, String> parameters,
							   HTTPRequestHeadersDelegate headersDelegate, final GeneralRequestListener listener) {
		// Fills in the default connect and read timeouts.
		return getRequest(url, parameters, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, headersDelegate, listener);
	}

	@Override
	public HTTPCall getRequest(String url,
							   HashMap<String, String> parameters,
							   int timeOut,
							   HTTPRequestHeadersDelegate headersDelegate,
							   final HeadersRequestListener listener) {
		// Retry is enabled here; getRequestWithourRetry calls the same implementation with retry
		// turned off.
		return getRequestImpl(url, parameters, timeOut, true, headersDelegate, listener);
	}

	@Override
	public HTTPCall getRequestWithourRetry(String url, HashMap<String, String> parameters, int timeOut, HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener) {
		return getRequestImpl(url, parameters, timeOut, false, headersDelegate, listener);
	}

	/**
	 * Shared body of both header-returning GET variants; the shouldRetry flag is the only
	 * difference between them.
	 */
	private HTTPCall getRequestImpl(String url, HashMap<String, String> parameters, int timeOut, boolean shouldRetry, HTTPRequestHeadersDelegate headersDelegate, final HeadersRequestListener listener) {
		HashMap<String, String> headers = new HashMap<String, String>();
		HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
		// A timeOut of zero or less leaves the builder's default read timeout. Example: timeOut 0
		// skips the readTimeOut call. The connect timeout is never set on this path.
		if (timeOut > 0) {
			LogUtils.i(TAG, "getRequest timeOut:" + timeOut);
			builder.readTimeOut(timeOut);
		}
		builder.shouldRetry(shouldRetry);
		HTTPRequestConfig requestConfig = builder.build();
		return apiGateway.get(url, parameters, headers, headersDelegate, requestConfig, new Callback() {
			@Override
			void dispatchResult(HashMap<String, Object> resultMap) {
				IGGException error = (IGGException) resultMap.get(IGG_ERROR_KEY);

				// Stays null unless the response was a 200, since every other path stores null
				// under "headers".
				Map<String, List<String>> headers = null;
				if (resultMap.get("headers")!= null) {
					headers = (Map<String, List<String>>) resultMap.get("headers");
				}
				String result = resultMap.get(RAW_RESPONSE_KEY) != null ? (String) resultMap.get(RAW_RESPONSE_KEY) : null;

				if (listener != null)
					listener.onHeadersRequestFinished(error, headers, result);
			}

			@Override
			public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
				HashMap<String, Object> resultMap = new HashMap<String, Object>();
				// Unlike the base Callback, only 200 counts as success here. A 304 gets status 0,
				// null headers, a null body and the "6000" error.
				int code = httpResponse.getCode();
				if (code == 200) {
					resultMap.put(STATUS_CODE_KEY, code);
					resultMap.put(RAW_RESPONSE_KEY, httpResponse.getBody().getString());
					// Read back in dispatchResult with an unchecked cast to Map<String,
					// List<String>>, the shape the listener receives.
					resultMap.put("headers", httpResponse.getHeaders().getOriginalHeaders());
					resultMap.put(IGG_ERROR_KEY, IGGException.noneException());
				} else {
					resultMap.put(STATUS_CODE_KEY, 0);
					resultMap.put(RAW_RESPONSE_KEY, null);
					resultMap.put("headers", null);
					resultMap.put(IGG_ERROR_KEY, IGGException.exception("6000"));
				}
				dispatchResult(resultMap);
			}

			@Override
			public void onConnectionError(HTTPRequest httpRequest, HTTPException ex) {
				HashMap<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put(STATUS_CODE_KEY, 0);
				resultMap.put(RAW_RESPONSE_KEY, null);
				resultMap.put("headers", null);
				resultMap.put(IGG_ERROR_KEY, IGGException.exception("4000"));
				dispatchResult(resultMap);
			}
		});
	}

	@Override
	public HTTPCall getRequest(String url, HashMap<String, String> params,
			HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener) {
		// Uses SO_TIMEOUT_DELAY as the read timeout, and the delegated overload keeps retry on.
		return getRequest(url, params, SO_TIMEOUT_DELAY, headersDelegate, listener);
	}

	/**POST 
	 * {@inheritDoc}
	 */
	@Override
	public HTTPCall postRequest(String url, 
		HashMap<String, String> requestParams, 
		int readtimeOut, 
		HTTPRequestHeadersDelegate headersDelegate,
		final PostRequestListener listener) {
		// The parameters go to the gateway as form parameters; the request's own header map starts
		// empty.
		HashMap<String, String> headers = new HashMap<String, String>();
		HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
		// Same rule as the GET variants: a readtimeOut of zero or less keeps the builder default.
		if (readtimeOut > 0) {
			LogUtils.i(TAG, "getRequest timeOut:" + readtimeOut);
			builder.readTimeOut(readtimeOut);
		}
		// Every POST variant in this class enables both output and input on its config.
		HTTPRequestConfig requestConfig = builder
				.doOutput(true)
				.doInput(true).build();
		// A plain APIGatewayCallback instead of Callback. The raw HTTPResponse is handed over with
		// no error for any status code, so the listener must check the code itself. On connection
		// failure it gets the "4000" error and a null response. The listener is called without a
		// null check, so it must be non-null.
		return apiGateway.post(url, headers, requestParams, headersDelegate, requestConfig, new APIGatewayCallback() {
			@Override
			public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
				listener.onFinished(IGGException.noneException(), httpResponse);
			}

			@Override
			public void onConnectionError(HTTPRequest httpRequest, HTTPException ex) {
				IGGException exception = IGGException.exception("4000");
				listener.onFinished(exception, null);
			}
		});
	}

	/**
	 * Header-returning POST with the same 200-only mapping as getRequestImpl. It sets no retry
	 * flag and no connect timeout.
	 */
	public HTTPCall postRequest(String url, HashMap<String, String> requestParams, int readtimeOut,
			HTTPRequestHeadersDelegate headersDelegate, final HeadersRequestListener listener) {
		HashMap<String, String> headers = new HashMap<String, String>();
		HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
		if (readtimeOut > 0) {
			LogUtils.i(TAG, "getRequest timeOut:" + readtimeOut);
			builder.readTimeOut(readtimeOut);
		}
		HTTPRequestConfig requestConfig = builder
				.doOutput(true)
				.doInput(true).build();
		return apiGateway.post(url, headers, requestParams, headersDelegate, requestConfig, new Callback() {
			@Override
			void dispatchResult(HashMap<String, Object> resultMap) {
				IGGException error = (IGGException) resultMap.get(IGG_ERROR_KEY);
				Map<String, List<String>> headers = null;
						if (resultMap.get("headers") != null)
							headers = (Map<String, List<String>>) resultMap.get("headers");
				String result = resultMap.get(RAW_RESPONSE_KEY) != null ? (String) resultMap.get(RAW_RESPONSE_KEY) : null;

				if (listener != null)
					listener.onHeadersRequestFinished(error, headers, result);
			}

			@Override
			public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
				HashMap<String, Object> resultMap = new HashMap<String, Object>();
				int code = httpResponse.getCode();
				// As in getRequestImpl, a 304 counts as failure here. It yields status 0 and the
				// "6000" error.
				if (code == 200) {
					resultMap.put(STATUS_CODE_KEY, code);
					resultMap.put(RAW_RESPONSE_KEY, httpResponse.getBody().getString());
					resultMap.put("headers", httpResponse.getHeaders().getOriginalHeaders());
					resultMap.put(IGG_ERROR_KEY, IGGException.noneException());
				} else {
					resultMap.put(STATUS_CODE_KEY, 0);
					resultMap.put(RAW_RESPONSE_KEY, null);
					resultMap.put("headers", null);
					resultMap.put(IGG_ERROR_KEY, IGGException.exception("6000"));
				}
				dispatchResult(resultMap);
			}

			@Override
			public void onConnectionError(HTTPRequest httpRequest, HTTPException ex) {
				HashMap<String, Object> resultMap = new HashMap<String, Object>();
				resultMap.put(STATUS_CODE_KEY, 0);
				resultMap.put(RAW_RESPONSE_KEY, null);
				resultMap.put("headers", null);
				resultMap.put(IGG_ERROR_KEY, IGGException.exception("4000"));
				dispatchResult(resultMap);
			}
		});
	}
	public HTTPCall postRequest(String url, HashMap<String, String> params,
			HTTPRequestHeadersDelegate headersDelegate, HeadersRequestListener listener) {
		// Passes SO_TIMEOUT_DELAY as the read timeout.
		return postRequest(url, params, SO_TIMEOUT_DELAY, headersDelegate, listener);
	}
	@Override
	public HTTPCall postRequest(String url,
								HashMap<String, String> parameters,
								int connectTimeOut,
								int readtimeOut,
								HTTPRequestHeadersDelegate headersDelegate,
								final GeneralRequestListener listener) {
		HashMap<String, String> headers = new HashMap<String, String>();
		HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
		if (readtimeOut > 0) {
			LogUtils.i(TAG, "getRequest timeOut:" + readtimeOut);
			builder.readTimeOut(readtimeOut);
		}
		// Unlike the header-returning POST, this one also applies the caller's connect timeout.
		HTTPRequestConfig requestConfig = builder.
				connectTimeOut(connectTimeOut)
				.doOutput(true)
				.doInput(true).build();
		// Base Callback mapping. Non-200/304 codes reach the listener unchanged as statusCode, and
		// connection failures arrive as 0.
		return apiGateway.post(url, headers, parameters, headersDelegate, requestConfig, new Callback() {
			@Override
			void dispatchResult(HashMap<String, Object> resultMap) {
				int statusCode = (Integer)resultMap.get(STATUS_CODE_KEY);
				IGGException error = (IGGException) resultMap.get(IGG_ERROR_KEY);
				String result = resultMap.get(RAW_RESPONSE_KEY) != null ? (String) resultMap.get(RAW_RESPONSE_KEY) : null;

				if (listener != null)
					listener.onGeneralRequestFinished(error, statusCode, result);
			}
		});
	}

	@Override
	public HTTPCall postRequest(String url, HashMap<String, String> params,
			HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener) {
		// Fills in both default timeouts.
		return postRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, headersDelegate, listener);
	}

	@Override
	public HTTPCall postRequest(String url, HashMap<String, String> parameters, HashMap<String, File> fileMap, 
			int readTimeOut, HTTPRequestHeadersDelegate headersDelegate, final GeneralRequestListener listener) {
		// Sent with the multipart body together with whatever the delegate and interceptors add.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Connection", "Keep-Alive");
		headers.put("Cache-Control", "no-cache");

		HTTPRequestConfig.Builder builder = new  HTTPRequestConfig.Builder();
		if (readTimeOut > 0) {
			LogUtils.i(TAG, "getRequest timeOut:" + readTimeOut);
			builder.readTimeOut(readTimeOut);
		}

		HTTPRequestConfig requestConfig = builder.doOutput(true)
				.doInput(true)
				.useCaches(false)
				.build();
		HTTPRequestMultipartBody.Build buildMultipartBody;
		HTTPRequestMultipartBody multipartBody;

		// Parts are appended in a fixed order: every text parameter first, then every file. Within
		// each group the order follows HashMap iteration.
		buildMultipartBody = new HTTPRequestMultipartBody.Build();
		appendMultipartBody(parameters, fileMap, buildMultipartBody);
		// The boundary on the builder and the one in the Content-Type must be the same string so
		// the server can split the parts; both use BOUNDARY.
		multipartBody = buildMultipartBody.boundary(BOUNDARY.getBytes()).build();
		multipartBody.setContentType("multipart/form-data;boundary="+BOUNDARY);

		return apiGateway.post(url, headers, multipartBody, headersDelegate, requestConfig, new Callback() {
			@Override
			void dispatchResult(HashMap<String, Object> resultMap) {
				int statusCode = (Integer)resultMap.get(STATUS_CODE_KEY);
				IGGException error = (IGGException) resultMap.get(IGG_ERROR_KEY);
				String result = resultMap.get(RAW_RESPONSE_KEY) != null ? (String) resultMap.get(RAW_RESPONSE_KEY) : null;

				if (listener != null)
					listener.onGeneralRequestFinished(error, statusCode, result);
			}
		});
	}

	/**
	 * Appends one part per text parameter and one per file. Example: parameters {"uid":"42"} give
	 * a 2-byte part with the header Content-Disposition: form-data; name="uid";. A file entry
	 * "avatar" to photo.png gives a part named avatar with filename="photo.png". Text values are
	 * encoded with the platform default charset. A null value throws NullPointerException at
	 * getBytes.
	 */
	private void appendMultipartBody(HashMap<String, String> parameters, HashMap<String, File> fileMap, HTTPRequestMultipartBody.Build buildMultipartBody) {
		if (parameters != null && parameters.size() > 0) {
			for (String key : parameters.keySet()) {
				// The buffer is sized to the encoded value exactly, so array() returns just those
				// bytes with no padding.
				final ByteBuffer bytebuff = ByteBuffer.allocate(0 + parameters.get(key).getBytes().length);
				bytebuff.put(parameters.get(key).getBytes());
				HTTPRequestBytesBody requestBody =  new HTTPRequestBytesBody(bytebuff.array());
				List<String> headers = new ArrayList<String>();
				headers.add("Content-Disposition: form-data; name=\"" + key + "\";");
				buildMultipartBody.appendBody(requestBody, headers);
			}
		}
		if (fileMap != null && fileMap.size() > 0) {
			for (String key : fileMap.keySet()) {
				LogUtils.d(TAG, "upload file path:"+key);
				// No existence check happens here, unlike buildMultipartBody; reading the file is
				// left to HTTPRequestFileBody.
				HTTPRequestFileBody requestBody =  new HTTPRequestFileBody(fileMap.get(key));
				List<String> headers = new ArrayList<String>();
				headers.add("Content-Disposition: form-data; name=\"" + key + "\";filename=\""
						+ fileMap.get(key).getName() + "\"");
				buildMultipartBody.appendBody(requestBody, headers);
			}
		}
	}

	/**
	 * Sends postJSON as the raw body, labelled application/json. No headers delegate is passed, so
	 * only the interceptors add headers. The read timeout is fixed at SO_TIMEOUT_DELAY, and the
	 * connect timeout comes from the caller.
	 */
	@Override
	public HTTPCall postJSONRequest(String url, String postJSON, int connectTimeOut,
			final GeneralRequestListener listener) {
		HashMap<String, String> headers = new HashMap<String, String>();
		HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
		builder.readTimeOut(SO_TIMEOUT_DELAY)
		.connectTimeOut(connectTimeOut);
		HTTPRequestConfig requestConfig = builder.doOutput(true).doInput(true).useCaches(false).build();

		// The JSON text is sent as given; nothing here parses or checks it.
		HTTPRequestStringBody requestBody = new HTTPRequestStringBody(postJSON);
		requestBody.setContentType("application/json");
		return apiGateway.post(url, headers, requestBody, null, requestConfig, new Callback() {
			@Override
			void dispatchResult(HashMap<String, Object> resultMap) {
				int statusCode = (Integer)resultMap.get(STATUS_CODE_KEY);
				IGGException error = (IGGException) resultMap.get(IGG_ERROR_KEY);
				String result = resultMap.get(RAW_RESPONSE_KEY) != null ? (String) resultMap.get(RAW_RESPONSE_KEY) : null;

				if (listener != null)
					listener.onGeneralRequestFinished(error, statusCode, result);
			}
		});
	}

	@Override
	public HTTPCall postJSONRequest(String url, String postJSON, GeneralRequestListener listener) {
		return postJSONRequest(url, postJSON, CONNECTION_TIMEOUT_DELAY, listener);
	}

	@Override
	public HTTPCall postFileRequest(String url, String filePath, String fileName, String fileFormName,
									HashMap<String, String> postParams,
									HTTPRequestHeadersDelegate headersDelegate,
									final GeneralRequestListener listener) {
		// A new random boundary for each request. The same string goes into both the body builder
		// and the Content-Type.
		String boundary = UUID.randomUUID().toString();

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Connection", "Keep-Alive");

		HTTPRequestConfig.Builder builder = new HTTPRequestConfig.Builder();
		// The read timeout is fixed at 5000 whatever the caller wants, and no connect timeout is
		// set.
		builder.readTimeOut(5000);
		HTTPRequestConfig requestConfig = builder.doOutput(true)
				.doInput(true)
				.useCaches(false).build();

        // The body is fully built before the call and handed to the gateway as one object.
        final HTTPRequestMultipartBody multipartBody = buildMultipartBody(filePath, fileName, fileFormName, postParams, boundary);
        return apiGateway.post(url, headers, multipartBody, headersDelegate, requestConfig, new Callback() {
            @Override
            void dispatchResult(HashMap<String, Object> resultMap) {
                int statusCode = (Integer)resultMap.get(STATUS_CODE_KEY);
                IGGException error = (IGGException) resultMap.get(IGG_ERROR_KEY);
                String result = resultMap.get(RAW_RESPONSE_KEY) != null ? (String) resultMap.get(RAW_RESPONSE_KEY) : null;
                if (listener != null)
                    listener.onGeneralRequestFinished(error, statusCode, result);
            }
        });
	}

	@NotNull
	private HTTPRequestMultipartBody
        buildMultipartBody(String filePath, String fileName, String fileFormName, HashMap<String, String> postParams, String boundary) {
        HTTPRequestMultipartBody.Build buildMultipartBody = new HTTPRequestMultipartBody.Build();

        List<String> headers;

        if (postParams != null && postParams.size() > 0) {
            for (Map.Entry<String, String> entry : postParams.entrySet()) {
                String key = entry.getKey();
                // Values are encoded explicitly as UTF-8, which matches the charset declared in
                // the part header. Example: "é" becomes two bytes and the buffer gets length 2.
                final ByteBuffer bytebuff = ByteBuffer.allocate(0 + postParams.get(key).getBytes(StandardCharsets.UTF_8).length);
                bytebuff.put(postParams.get(key).getBytes(StandardCharsets.UTF_8));
                HTTPRequestBytesBody requestBody =  new HTTPRequestBytesBody(bytebuff.array());

                headers = new ArrayList<String>();
                // Text fields are encoded and declared as UTF-8 with 8bit transfer encoding.
                headers.add("Content-Disposition: form-data; name=\"" + key + "\"");
                headers.add("Content-Type: text/plain; charset=UTF-8");
                headers.add("Content-Transfer-Encoding: 8bit");
                buildMultipartBody.appendBody(requestBody, headers);
            }
        }

        LogUtils.d(TAG, "upload file path:"+ filePath);
        // The file is opened only if the path exists at build time; the server receives the name
        // given in fileName.
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                HTTPRequestFileBody requestBody =  new HTTPRequestFileBody(file);

                headers = new ArrayList<String>();
                headers.add("Content-Disposition: form-data; name=\"" + fileFormName + "\"; filename=\""+ fileName +"\"");
                headers.add("Content-Type: application/octet-stream; charset=UTF-8");
                buildMultipartBody.appendBody(requestBody, headers);
            }
        }
        // Boundary and Content-Type are set from the same string, as in the file-map postRequest.
        final HTTPRequestMultipartBody multipartBody = buildMultipartBody.boundary(boundary.getBytes()).build();
        multipartBody.setContentType("multipart/form-data;boundary="+ boundary);
        return multipartBody;
    }

	@Override
	public HTTPCall downloadFileRequest(String requestUrl, String fileName, String filePath,
			HTTPRequestHeadersDelegate headersDelegate, DownloadRequestListener listener) {
		// Downloads go out as a POST with an empty parameter map. The response is handled by
		// FileDownloadCallback rather than Callback.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Connection", "Keep-Alive");

		HTTPRequestConfig requestConfig = new HTTPRequestConfig.Builder().doOutput(true)
				.doInput(true)
				.useCaches(false)
				.build();
		return apiGateway.post(requestUrl, headers, new HashMap<String, String>(), headersDelegate,
				requestConfig, new FileDownloadCallback(fileName, filePath, listener));
	}

	/**
	 * Base callback shared by most requests. Example: 200 with a null body gives raw "" and no
	 * error. 404 gives status 404, raw null and the "6000" error. A connection failure gives
	 * status 0 and the "4000" error.
	 */
	public abstract class Callback implements APIGatewayCallback {

		/**
		 * Called exactly once per request, by onResponse or onConnectionError, with the filled
		 * map. Subclasses unpack it and call their listener.
		 */
		abstract void dispatchResult(HashMap<String, Object> resultMap);

		@Override
		public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			int code = httpResponse.getCode();
			if (code == 200 || code == 304) {
				resultMap.put(STATUS_CODE_KEY, code);
				HTTPResponseBody body = httpResponse.getBody();
				// A missing body on 200 or 304 becomes "", so on success listeners see an empty
				// string, not null.
				resultMap.put(RAW_RESPONSE_KEY, body != null ? body.getString() : "");
				resultMap.put(IGG_ERROR_KEY, IGGException.noneException());
			} else {
				resultMap.put(STATUS_CODE_KEY, code);
				resultMap.put(RAW_RESPONSE_KEY, null);
				resultMap.put(IGG_ERROR_KEY, IGGException.exception("6000"));
			}

			dispatchResult(resultMap);
		}

		@Override
		public void onConnectionError(HTTPRequest httpRequest, HTTPException ex) {
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			// Status 0 marks that no HTTP response arrived, which sets it apart from any real
			// status code.
			resultMap.put(STATUS_CODE_KEY, 0);
			resultMap.put(RAW_RESPONSE_KEY, null);
			resultMap.put(IGG_ERROR_KEY, IGGException.exception("4000"));

			dispatchResult(resultMap);
		}

	}

	/**
	 * Holds the target directory, the file name and the listener for one download, writes the
	 * response stream to that file and reports the file and a message.
	 */
	private class FileDownloadCallback implements APIGatewayCallback {

		String fileName;
		String path;

		DownloadRequestListener downloadListener;

		public FileDownloadCallback(String fileName, String path,
				DownloadRequestListener downloadListener) {
			this.fileName = fileName;
			this.path = path;
			this.downloadListener = downloadListener;
		}

		@Override
		public void onResponse(HTTPRequest httpRequest, HTTPResponse httpResponse) {
			final HTTPResponse response = httpResponse;
			// just input stream, no string body
			AsyncTask<Void, Void, HashMap<String, Object>> task = new AsyncTask<Void, Void, HashMap<String, Object>>() {

				@Override
				protected HashMap<String, Object> doInBackground(Void... params) {
					return parseDownloadResponse(response);
				}

				@Override
				protected void onPostExecute(HashMap<String, Object> result) {
					super.onPostExecute(result);
					notifyDownloadFinished(result);
				}
			};
			// Parsing and the file write happen in doInBackground. notifyDownloadFinished runs
			// from onPostExecute with the map it returned. onConnectionError does not use the task
			// and notifies directly.
			task.execute();
		}

		@NotNull
		private HashMap<String, Object> parseDownloadResponse(HTTPResponse response) {
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			// A response without a body, such as a 404, takes the else branch.
			String contentType = response.getBody() != null ? response.getBody().getContentType() : null;
			if ("application/octet-stream".equals(contentType)) {
				InputStream inputStream = response.getBody().byteStream();
				if (inputStream != null) {
					LogUtils.d(TAG, "download file path:" + path + fileName);
					// Directory and file name are passed separately; a null return counts as a
					// failed write.
					File resultFile = FileHelper.writeSDFromInput(path, fileName, inputStream);
					if (resultFile != null) {
						resultMap.put("file", resultFile);
						resultMap.put(RAW_RESPONSE_KEY, "success");
						resultMap.put(IGG_ERROR_KEY, IGGException.noneException());
					} else {
						resultMap.put("file", null);
						resultMap.put(RAW_RESPONSE_KEY, "download file failed");
						resultMap.put(IGG_ERROR_KEY, IGGException.noneException());
					}
				} else {
					resultMap.put("file", null);
					resultMap.put(RAW_RESPONSE_KEY, "inputStream is null");
					resultMap.put(IGG_ERROR_KEY, IGGException.noneException());
				}
				// The stream is closed after the write whatever the outcome. An IOException here
				// overwrites the earlier result, clearing the file and setting the "4000" error
				// even when the file was written.
				try {
					response.getBody().closeStream();
				} catch (IOException e) {
					LogUtils.e(TAG, "inputStream occured: " + e.getMessage());
					resultMap.put("file", null);
					resultMap.put(RAW_RESPONSE_KEY, e.getMessage());
					resultMap.put(IGG_ERROR_KEY, IGGException.exception("4000"));
				}
			} else {
				resultMap.put("file", null);
				resultMap.put(RAW_RESPONSE_KEY, "download file failed,ContentType:text/html");
				resultMap.put(IGG_ERROR_KEY, IGGException.noneException());
				// No file is written on this branch; the body, if any, is only closed, and a close
				// failure is logged without changing the result.
				try {
					if (response.getBody() != null) {
						response.getBody().closeStream();
					}
				} catch (IOException e) {
					LogUtils.e(TAG, "inputStream occured: " + e.getMessage());
				}
			}
			return resultMap;
		}

		@Override
		public void onConnectionError(HTTPRequest httpRequest, HTTPException ex) {
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("file", null);
			// The message of the underlying throwable becomes the result text passed to the
			// listener.
			resultMap.put(RAW_RESPONSE_KEY, ex.getThrowable().getMessage());
			resultMap.put(IGG_ERROR_KEY, IGGException.exception("4000"));

			notifyDownloadFinished(resultMap);
		}

		/**
		 * Unpacks the map for the listener. The file is non-null only after a successful write
		 * whose stream also closed cleanly.
		 */
		private void notifyDownloadFinished(HashMap<String, Object> resultMap) {
			IGGException error = (IGGException) resultMap.get(IGG_ERROR_KEY);
			String result = resultMap.get(RAW_RESPONSE_KEY) != null ? (String) resultMap.get(RAW_RESPONSE_KEY) : null;
			File resultFile = resultMap.get("file") != null ? (File)resultMap.get("file") : null;
			if (downloadListener != null)
				downloadListener.onDownloadRequestFinished(error, result, resultFile);
		}

	}

}
