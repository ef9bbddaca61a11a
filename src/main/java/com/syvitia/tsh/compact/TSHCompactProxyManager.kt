package com.syvitia.tsh.compact

/**
 * Holds the proxy the game set through IGGTSHybrid.setTSHCompactProxy.
 */
class TSHCompactProxyManager private constructor() {
    companion object {
        private val instance = TSHCompactProxyManager()

        fun sharedInstance(): TSHCompactProxyManager = instance
    }

    @Volatile
    private var proxy: TSHCompactProxy? = null

    fun setTSHCompactProxy(proxy: TSHCompactProxy?) {
        this.proxy = proxy
    }

    fun getTSHCompactProxy(): TSHCompactProxy? = proxy
}
