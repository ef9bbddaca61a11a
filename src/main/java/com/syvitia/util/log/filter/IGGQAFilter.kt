package com.syvitia.util.log.filter

import com.syvitia.util.log.bean.IGGLogEntity

/**
 * desc   : 测试内部Logger
 */
class IGGQAFilter : IGGLogFilter {
    /**
     * Side effect: a packageName match rewrites logEntity.tag.
     */
    override fun onValid(logEntity: IGGLogEntity): Boolean {
        /*
         * 输出内部tag
         */
        if (TAGS.contains(logEntity.tag)) {
            return true
        }

        /*
         * 输出PACKAGES_TAGS内包名打出的log,并给tag重命名
         */
        for ((packageName, tag) in PACKAGES_TAGS) {
            // Substring match, so a package such as com.syvitia.sdk.account.ui also passes and is
            // tagged _ACCOUNT_.
            if (logEntity.packageName.lastIndexOf(packageName) != -1) {
                logEntity.tag = tag
                return true
            }
        }

        return false
    }

    companion object {

        /**
         * 自定义releaseLog 所带的tag标签
         */
        val TAGS = listOf("_Flow_", "_HTTP_", "_PAY_", "_ACCOUNT_")

        /**
         * 键值对 key-包名
         * 键值对 value-自定义tag
         * 代表包名为com.syvitia.sdk.account的releaseLog，强制带上_ACCOUNT_ tag标签，并可见。其他模块同理
         */
        val PACKAGES_TAGS = mapOf(
                "com.syvitia.sdk.account" to "_ACCOUNT_",
                "com.syvitia.sdk.payment" to "_PAY_"
        )
    }
}
