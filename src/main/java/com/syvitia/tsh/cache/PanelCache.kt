package com.syvitia.tsh.cache

import java.util.concurrent.ConcurrentHashMap

/**
 * Values held for the panel (key to value), emptied each time the game opens the panel.
 */
class PanelCache private constructor() {
    companion object {
        val shared = PanelCache()
    }

    private val items = ConcurrentHashMap<String, String>()

    fun items(): MutableMap<String, String> = items
}
