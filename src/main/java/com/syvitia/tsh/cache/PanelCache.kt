package com.syvitia.tsh.cache

import java.util.concurrent.ConcurrentHashMap

/**
 * Values the panel page keeps between its pages (key to value), emptied each time the game opens
 * the panel.
 */
class PanelCache private constructor() {
    companion object {
        val shared = PanelCache()
    }

    private val items = ConcurrentHashMap<String, String>()

    fun items(): MutableMap<String, String> = items
}
