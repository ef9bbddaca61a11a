/*
 * Declares the general HTTP service, made up of overloaded GET and POST calls, JSON and file
 * uploads, downloads, and interceptor registration. Each request method returns an HTTPCall and
 * reports through one of five listener interfaces. The listeners differ in what they receive:
 * status and body, the whole HTTPResponse, a downloaded file, the response headers, or the ETag
 * with a not-modified flag. The overload a caller picks therefore fixes the shape of the result.
 * Two timeout constants are declared alongside.
 */
package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IService {

	/**
	 * Fields of an interface are implicitly public static final, so both are constants visible to
	 * every implementation without qualification.
	 */
	public static final int CONNECTION_TIMEOUT_DELAY = 15000;
	public static final int SO_TIMEOUT_DELAY = 15000;
	
	/**
	 * statusCode is a boxed Integer, so a handler that unboxes it to int throws
	 * NullPointerException if null is ever passed.
	 */
	public interface GeneralRequestListener {
		/**
		 * @param exception
		 * @param statusCode
		 *            服务器响应code
		 * @param responseString
		 *            服务器响应内容
		 */
		void onGeneralRequestFinished(IGGException exception, Integer statusCode, String responseString);
	}

	public interface PostRequestListener {
		/**
		 * @param exception
		 * @param response
		 *            服务器响应数据
		 */
		void onFinished(IGGException exception, HTTPResponse response);
	}

	public interface DownloadRequestListener {
		/**
		 * @param exception
		 * @param url 下载URL
		 * @param file 位于请求时的filePath参数的返回文件或失败时为空
		 */
		void onDownloadRequestFinished(IGGException exception, String url, File file);
	}

	public interface HeadersRequestListener {
		/**
		 * @param exception
		 * @param headers 服务器响应头的集合
		 * @param responseString
		 *            服务器响应内容
		 */
		void onHeadersRequestFinished(IGGException exception, Map<String, List<String>> headers, String responseString);
	}

	/**
	 * eTag hands back the server's value, which fits the etag parameter of the matching getRequest
	 * overloads; notModified separates an unchanged resource from new content.
	 */
	public interface GetRequestWithETagListener {
		/**
		 * @param exception
		 * @param notModified 是否更新
		 * @param eTag 服务器响应ETag的值
		 * @param responseString
		 *            服务器响应内容
		 */
		void onFinished(IGGException exception, boolean notModified, String eTag, String responseString);
	}

	/**
	 * Overloads are told apart by parameter lists: the listener type picks the result form, and
	 * where only one int appears it is the read timeout.
	 */
	public HTTPCall getRequest(String url, HashMap<String, String> data, int connectTimeOut, int readTimeOut,
							   HTTPRequestHeadersDelegate headersDelegate, final GeneralRequestListener listener);

	public HTTPCall getRequest(String url, HashMap<String, String> data, int readTimeOut,
							   HTTPRequestHeadersDelegate headersDelegate, final HeadersRequestListener listener);

	public HTTPCall getRequest(String url, HashMap<String, String> data, HTTPRequestHeadersDelegate headersDelegate,
							   final GeneralRequestListener listener);

	public HTTPCall getRequest(String url, HashMap<String, String> data, HTTPRequestHeadersDelegate headersDelegate,
							   final HeadersRequestListener listener);

	/**
	 * The ETag overloads are the only ones taking GetRequestWithETagListener, and one of them
	 * takes no headers delegate.
	 */
	public HTTPCall getRequest(String url, HashMap<String, String> data, String etag,
							   HTTPRequestHeadersDelegate headersDelegate, final GetRequestWithETagListener listener);

	public HTTPCall getRequest(String url, HashMap<String, String> data,  String etag, final GetRequestWithETagListener listener);

	/**
	 * Same parameter shape as the readTimeOut and HeadersRequestListener getRequest overload,
	 * differing only in name.
	 */
	public HTTPCall getRequestWithourRetry(String url, HashMap<String, String> data,  int readTimeOut,
										   HTTPRequestHeadersDelegate headersDelegate, final HeadersRequestListener listener);

	public HTTPCall postRequest(String url, HashMap<String, String> data, int connectTimeOut, int readTimeOut,
								HTTPRequestHeadersDelegate headersDelegate, final GeneralRequestListener listener);

	public HTTPCall postRequest(String url, HashMap<String, String> data, int readTimeOut,
								HTTPRequestHeadersDelegate headersDelegate, final PostRequestListener listener);

	public HTTPCall postRequest(String url, HashMap<String, String> data, HTTPRequestHeadersDelegate headersDelegate,
								final GeneralRequestListener listener);

	/**
	 * Takes both plain form fields in data and a String-keyed map of File objects in a single
	 * POST.
	 */
	public HTTPCall postRequest(String url, HashMap<String, String> data, HashMap<String,File> files, int readTimeOut,
								HTTPRequestHeadersDelegate headersDelegate, final GeneralRequestListener listener);

	/**
	 * Sends a JSON string instead of a parameter map and takes no headers delegate; only this
	 * variant accepts a connect timeout.
	 */
	public HTTPCall postJSONRequest(String url, String json, int connectTimeOut, final GeneralRequestListener listener);

	public HTTPCall postJSONRequest(String url, String json, final GeneralRequestListener listener);

	/**
	 * A single-file upload, where filePath is the file, fileName the name it is sent under and
	 * fileFormName its form field name.
	 */
	public HTTPCall postFileRequest(String url, String filePath, String fileName, String fileFormName, HashMap<String, String> data, HTTPRequestHeadersDelegate headersDelegate, GeneralRequestListener listener);

	/**
	 * fileName comes before filePath here, the reverse of postFileRequest's order, and both are
	 * Strings, so swapped arguments still compile.
	 */
	public HTTPCall downloadFileRequest(String url, String fileName, String filePath, HTTPRequestHeadersDelegate headersDelegate, final DownloadRequestListener listener);

	/**
	 * Registers an interceptor such as HTTPHeadersInterceptor, whose interceptRequest can add
	 * headers to outgoing requests.
	 */
	public void addHTTPInterceptor(HTTPInterceptor interceptor);
}
