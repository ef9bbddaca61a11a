package com.syvitia.sdk.account.iggpassport.view;

import java.io.Serializable;
import java.util.Map;

/**
 * IGG通行证认证中间页面的参数层
 */

public interface IIGGPassportParamsProxy extends Serializable {

    /**
     *区分是登录流程还是自动登录绑定流程
     */
    int getScenario();

    /**
     * 标明在当前包发布平台审核期间还是发布后
     */
    boolean isForAuditing();

    /**
     * WebView使用的User-Agent
     */
    String getUserAgent();

    /**
     * 顶部的标题栏的背景色
     */
    int getHeaderBackground();

    /**
     * 需要输出标识用户身份的Header
     * @param url 加载的url
     */
    Map<String, String> buildHeaders(String url);
}
