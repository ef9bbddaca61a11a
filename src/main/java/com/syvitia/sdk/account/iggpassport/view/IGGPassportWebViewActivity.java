/*
 * Hosts the passport web page and turns its outcome into an activity result for
 * IGGPassportLoginManager. start puts a serializable params proxy into the Intent, and onCreate
 * reads it to style the header, set the user agent, pick the page URL and build the lowercase
 * request headers. Completion comes from an intercepted result URL, a load error on the login
 * page, the JavaScript bridge, or the header buttons and back key. Each of these calls
 * setResultData before finishing, so the manager always receives extras.
 */
package com.syvitia.sdk.account.iggpassport.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.sdk.R;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportScenario;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * IGG通行证功能的webview页面
 */

public class IGGPassportWebViewActivity extends Activity implements View.OnClickListener {

	/**
	 * FALSE and TRUE fill the auditing slot of the login URL template.
	 */
	public static final int FALSE = 0;
	private static final String TAG = "IGGPassportWebView";
	private static final String EXTRA_PARAMS_PROXY = "passportParamsProxy";

	public static final int TRUE = 1;
	public static final String PARAM_CODE = "code";
	public static final String PARAM_MSG = "msg";
	public static final String PARAM_TOKEN = "token";

	// SUCCESS_CODE: 0
	public static final String SUCCESS_CODE = "0";

	private WebView webView;
	private ProgressBar progressBar;
	private RelativeLayout headerLayout;
	private RelativeLayout backLayout;
	private ImageView backIcon;
	private TextView titleView;
	private ImageView closeIcon;

	private IIGGPassportParamsProxy paramsProxy;

	/**
	 * The proxy must be fully serializable, because it is put into the Intent as an extra. The
	 * outcome comes back to the caller's onActivityResult under requestCode.
	 */
	public static void start(Activity activity, int requestCode, IIGGPassportParamsProxy paramsProxy) {
		Intent intent = new Intent(activity, IGGPassportWebViewActivity.class);
		intent.putExtra(EXTRA_PARAMS_PROXY, paramsProxy);

		activity.startActivityForResult(intent, requestCode);
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_igg_passport_webview);

		backLayout = findViewById(R.id.rl_back);
		webView = findViewById(R.id.wv_auth_content);
		progressBar = findViewById(R.id.pb_web_content_load_progress);
		headerLayout = findViewById(R.id.rl_header);
		backIcon = findViewById(R.id.iv_back_content);
		titleView = findViewById(R.id.tv_title);
		closeIcon = findViewById(R.id.iv_close);

		titleView.setText("");
		// The back arrow starts disabled with no listener; onPageFinished enables it once the
		// WebView has history.
		backIcon.setBackgroundResource(R.drawable.icon_back_disabled);

		backLayout.setOnClickListener(this);
		backIcon.setOnClickListener(null);
		closeIcon.setOnClickListener(this);

		// onCreate reads the proxy at once, so this activity has to be opened through start or an
		// Intent carrying the same extra.
		paramsProxy = (IIGGPassportParamsProxy) getIntent().getSerializableExtra(EXTRA_PARAMS_PROXY);
		headerLayout.setBackgroundColor(paramsProxy.getHeaderBackground());

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);

		webSettings.setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// 禁止保存登录用户名
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);

		// 页面自适应屏幕大小
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// 设置UA
		webSettings.setUserAgentString(paramsProxy.getUserAgent());

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The bridge is registered only above JELLY_BEAN_MR1, so page scripts can reach
			// closePanel and setTitle only on those versions.
			webView.addJavascriptInterface(this, "IGGAccountBridge");
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden only at exactly 100, and any lower value shows it again.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);



				// The WebResourceError getters are used only from M upward; older versions log
				// toString instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					LogUtils.e(TAG, "onReceivedError:" + error.getErrorCode() + " " + error.getDescription());
				}
				else {
					LogUtils.e(TAG, "onReceivedError:" + error.toString());
				}

				// Network and HTTP errors both go through handleLoadError, which closes the
				// activity only for the login page.
				handleLoadError(request);
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase());
				}
				else {
					LogUtils.e(TAG, "onReceivedHttpError:" + errorResponse.toString());
				}

				handleLoadError(request);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				LogUtils.d(TAG, "onPageFinished:" + url);
				LogUtils.d(TAG, "onPageFinished Title:" + view.getTitle());

				// The back arrow is re-evaluated after every page, so it follows the WebView's own
				// history.
				if (view.canGoBack()) {
					LogUtils.d(TAG, "onPageFinished canGoBack");
					backIcon.setBackgroundResource(R.drawable.passport_back_bg);
					backIcon.setOnClickListener(IGGPassportWebViewActivity.this);
				}
				else {
					LogUtils.d(TAG, "onPageFinished !canGoBack");
					backIcon.setBackgroundResource(R.drawable.icon_back_disabled);
					backIcon.setOnClickListener(null);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.d(TAG, url);
				// Matching uses contains, so any URL that includes the result URL is intercepted,
				// whatever its host or prefix.
				if (url.contains(IGGURLHelper.getIGGPassportResultURL())) {

					String query = URI.create(url).getQuery();

					// Without a query no result is set here, so the activity finishes with
					// whatever result was set earlier.
					if (null != query) {
						String params[] = query.split("&");

						try {
							String code = "";
							String msg = "";
							String token = "";

							for (String pair : params) {
								// Values are not URL-decoded. A pair without "=" makes indexOf
								// return -1, and substring throws, which leads to the catch below.
								// Example: "code=0&token=abc" gives RESULT_SUCCESS with token
								// "abc", while "code=7" gives RESULT_FAILURE with code "7".
								String k = pair.substring(0, pair.indexOf("="));
								String v = pair.substring(pair.indexOf("=") + 1);

								if (PARAM_CODE.equals(k)) {
									code = v;
								} else if (PARAM_MSG.equals(k)) {
									msg = v;
								} else if (PARAM_TOKEN.equals(k)) {
									token = v;
								}
							}

							if(SUCCESS_CODE.equals(code)) {
								setResultData(IGGPassportLoginManager.RESULT_SUCCESS, code, msg, token);
							}
							else {
								setResultData(IGGPassportLoginManager.RESULT_FAILURE, code, msg, token);
							}
						}
						catch (Exception e) { // error when parse params
							LogUtils.e(TAG, "", e);

							// A query that cannot be parsed is reported as a failure with code
							// "114101".
							setResultData(IGGPassportLoginManager.RESULT_FAILURE, "114101", "", "");
						}
					}

					finish();
				}

				// The default return value lets the WebView keep handling the URL while the
				// activity is finishing.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		// 加载网页
		String authurl = IGGURLHelper.getIGGPassportAuthURL();
		// The device's default time zone ID is put into the page URL.
		String timeZone = TimeZone.getDefault().getID();

		// Login fills the auditing template with three values: the page name, the zone and 1 or 0.
		// Binding fills the plain template with two. An unknown scenario loads the auth URL
		// unformatted.
		if (IGGPassportScenario.IGGPassportScenarioLogin.getScenario() == paramsProxy.getScenario()) {
			authurl = String.format(IGGURLHelper.getIGGPassportAuthURLWtihAudting(), "sign_in", timeZone,
					paramsProxy.isForAuditing() ? TRUE : FALSE);
		}
		else if (IGGPassportScenario.IGGPassportScenarioBinding.getScenario() == paramsProxy.getScenario()){
			authurl = String.format(authurl, "bind", timeZone);
		}
		else {
			LogUtils.e(TAG, "unknown scenario:" + paramsProxy.getScenario());
		}

		// Headers are built from the final formatted URL, because the proxy derives them from its
		// path after stripping the host.
		Map<String, String> headerContent = paramsProxy.buildHeaders(authurl);

		Map<String, String> headersForWebView = new HashMap<>(headerContent.size());

		// header的key统一转为小写
		for (String key : headerContent.keySet()) {
			// If two keys differ only in case, the one seen later in iteration wins.
			headersForWebView.put(key.toLowerCase(Locale.US), headerContent.get(key));
		}

		webView.loadUrl(authurl, headersForWebView);
	}

	/**
	 * Page scripts call this through the bridge to report a cancel and close the activity.
	 */
	@JavascriptInterface
	public void closePanel()
	{
		setResultData(IGGPassportLoginManager.RESULT_CANCELED, "", "", "");
		finish();
	}

	@JavascriptInterface public void setTitle(final String title)
	{
		LogUtils.d(TAG, "setTitle(Javascript) Title:" + title);

		// Bridge calls arrive off the UI thread, so the title view is updated through
		// runOnUiThread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				titleView.setText(title);
			}
		});
	}

	private void handleLoadError(WebResourceRequest request) {

		if (shouldIgnoreError(request)) {
			return;
		}

		// Any load error that is not ignored ends the flow as a failure with code "114107".
		setResultData(IGGPassportLoginManager.RESULT_FAILURE, "114107", "", "");

		finish();
	}

	// 只处理登录页面的错误
	private boolean shouldIgnoreError(WebResourceRequest request) {
		// Below LOLLIPOP every error is ignored. Otherwise only requests whose URL contains
		// "embed/login/index" count, so a failing resource on any other path is ignored.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				|| TextUtils.isEmpty(request.getUrl().toString())
				|| !request.getUrl().toString().contains("embed/login/index");
	}

	private void setResultData(int result, String resultCode, String resultMessage, String token) {
		Intent data = new Intent();
		data.putExtra(IGGPassportLoginManager.EXTRA_EXCEPTION_CODE, resultCode);
		data.putExtra(IGGPassportLoginManager.EXTRA_PASSPORT_TOKEN, token);
		// The Intent always carries both extras, which keeps getExtras non-null for
		// IGGPassportLoginManager.onActivityResult.
		setResult(result, data);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// The back area and the close icon both end the flow as canceled; only the back arrow
		// navigates web history.
		if (id == R.id.rl_back || id == R.id.iv_close ) {
			setResultData(IGGPassportLoginManager.RESULT_CANCELED, "", "", "");
			this.finish();
		}
		
		if (id == R.id.iv_back_content) {
			webView.goBack();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {	
			// This records a cancel result but does not navigate web history; closing is left to
			// the default back-key handling.
			setResultData(IGGPassportLoginManager.RESULT_CANCELED, "", "", "");
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
