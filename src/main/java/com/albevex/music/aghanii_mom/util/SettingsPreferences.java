/*
 * Wraps the private "settings" SharedPreferences file with typed reads and writes for two keys.
 * Every instance opens the same file by name, so values written through one instance are read
 * through another.
 */
package com.albevex.music.aghanii_mom.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: whether the intro was shown, and the index of the last ringtone played.
 */
public class SettingsPreferences {
    private static final String PREFERENCES_NAME = "settings";
    private static final String KEY_INTRO = "intro";
    private static final String KEY_LAST_RINGTONE = "last_ringtone";
    private final SharedPreferences preferences;

    public SettingsPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * False until updateIntro(true) runs, so a fresh install shows the intro.
     */
    public boolean getIntro() {
        return preferences.getBoolean(KEY_INTRO, false);
    }

    public void updateIntro(boolean intro) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read straight after sees the new value.
        preferences.edit().putBoolean(KEY_INTRO, intro).apply();
    }

    public int getLastRingtone() {
        // Returns index 0 when nothing has been stored.
        return preferences.getInt(KEY_LAST_RINGTONE, 0);
    }

    public void updateLastRingtone(int index) {
        preferences.edit().putInt(KEY_LAST_RINGTONE, index).apply();
    }
}
