package com.syvitia.tsh.broadcast

/**
 * Sends an action to the listener registered for it with BroadcastHelper, on the caller's thread;
 * with none registered the action is dropped.
 */
class ActionBroadcaster private constructor() {
    companion object {
        val shared = ActionBroadcaster()
    }

    fun send(action: String) {
        BroadcastHelper.listenerOf(action)?.onReceive()
    }
}
