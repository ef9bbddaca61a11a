/*
 * Reads and writes the game id under one key of the "igg_getui_push" LocalStorage; every instance
 * opens that same name, so a value set through one instance is what getGameId returns through
 * another.
 */
package com.syvitia.sdk.push;

import android.app.Application;

import com.syvitia.util.LocalStorage;

/**
 * Keeps what the push service needs to reach this game (the game id) in the "igg_getui_push"
 * storage, readable by a process started by a push.
 */
public class IGGGeTuiPushStorageService {

    private static final String GAME_ID = "game_id";
    private final LocalStorage storage;

    public IGGGeTuiPushStorageService(Application application) {
        storage = new LocalStorage(application, "igg_getui_push");
    }

    public void setGameId(String gameId) {
        storage.writeString(GAME_ID, gameId);
    }

    public String getGameId() {
        return storage.readString(GAME_ID);
    }
}
