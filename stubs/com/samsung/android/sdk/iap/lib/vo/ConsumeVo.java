/*
 * Stand-in for Samsung In-App Purchase's ConsumeVo (com.samsung.android.sdk.iap.lib), which is not
 * available here. The project reads none of its members, so it has none.
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ConsumeVo {
}
