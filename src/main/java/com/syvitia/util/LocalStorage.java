/*
 * Wraps one private SharedPreferences file. The single-value writers save each change on its own
 * with apply. Transaction collects several puts in one editor and saves them with a blocking
 * commit that reports success.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Key-value storage in the app's SharedPreferences file named by {@code name}.
 * Missing keys read as "", 0 and false.
 */
public class LocalStorage {

    private final SharedPreferences preferences;

    public LocalStorage(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String readString(String key) {
        String value = preferences.getString(key, "");
        // Keeps the "" contract even if getString hands back null.
        return value == null ? "" : value;
    }

    public void writeString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failure.
        preferences.edit().putString(key, value).apply();
    }

    public long readLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void writeLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void writeBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean keyExists(String key) {
        return preferences.contains(key);
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public Transaction getTransaction() {
        return new Transaction();
    }

    /** Writes collected between start() and end() are committed together at end(). */
    public class Transaction {
        private SharedPreferences.Editor editor;

        public void start() {
            // A second start() replaces the editor, dropping puts collected since the last end()
            // without saving them.
            editor = preferences.edit();
        }

        private SharedPreferences.Editor editor() {
            // Writing without start() opens the editor lazily, so start() is optional.
            if (editor == null) {
                start();
            }
            return editor;
        }

        public void writeString(String key, String value) {
            editor().putString(key, value);
        }

        public void writeBoolean(String key, boolean value) {
            editor().putBoolean(key, value);
        }

        public boolean end() {
            boolean committed = editor().commit();
            // Cleared after commit so the next write begins a fresh batch; end() with nothing
            // collected commits an empty editor.
            editor = null;
            return committed;
        }
    }
}
