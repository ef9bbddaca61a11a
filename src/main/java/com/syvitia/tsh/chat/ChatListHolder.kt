package com.syvitia.tsh.chat

import java.util.Collections

/**
 * The chat messages (JSON strings) the panel page keeps while the panel is open; cleared when the
 * panel closes.
 */
object ChatListHolder {
    private val chatList: MutableList<String> = Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun getChatList(): MutableList<String> = chatList
}
