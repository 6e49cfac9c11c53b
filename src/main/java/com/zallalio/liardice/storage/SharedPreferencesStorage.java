/*
 * Static get and set helpers over the app's default SharedPreferences, keyed by the string
 * constants declared here. Reads never fail on a missing key; each getter returns a default chosen
 * by key name. Setters write with commit, which blocks until the value is saved, and its success
 * result is ignored.
 */
package com.zallalio.liardice.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesStorage {
    public static final int DAILY_REMINDER_INTENT_ID = 29;
    public static final String LOCALE = "LOCALE";
    public static final String IS_ON_NOTIFICATION = "IS_ON_NOTIFICATION";
    public static final String IS_RATE = "IS_RATE";
    public static final String RATE_COUNT = "RATE_COUNT";
    public static final String INSTALL_DATE = "INSTALL_DATE";
    public static final String RECEIVED_PUSH_APP_DATA = "RECEIVED_PUSH_APP_DATA";
    public static final String NEW_APP_DATA = "NEW_APP_DATA";
    public static final String VOICE_TYPE = "VOICE_TYPE";
    public static final String SHOW_WELCOME_SCREEN = "SHOW_WELCOME_SCREEN";
    public static final String DICE_NUMBER = "DICE_NUMBER";

    public SharedPreferencesStorage() {
    }

    public static String getStringValue(Context c, String name) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // A missing string reads as empty rather than null, so callers can append to it directly.
        return pref.getString(name, "");
    }

    public static boolean getBooleanValue(Context c, String name) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // The boolean default is true only for SHOW_WELCOME_SCREEN; every other missing boolean
        // reads false.
        if (name.equals("SHOW_WELCOME_SCREEN")) {
            return pref.getBoolean(name, true);
        }

        return pref.getBoolean(name, false);
    }

    public static int getIntValue(Context c, String name) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        // Int defaults depend on the key: LOCALE and VOICE_TYPE read -1, DICE_NUMBER reads 5, and
        // any other key reads 0. For example, getIntValue(c, RATE_COUNT) on a fresh install
        // returns 0.
        if (!name.equals("LOCALE") && !name.equals("VOICE_TYPE")) {
            if (name.equals("DICE_NUMBER")) {
                return pref.getInt(name, 5);
            }

            return pref.getInt(name, 0);
        } else {
            return pref.getInt(name, -1);
        }
    }

    public static void setStringValue(Context c, String name, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, value);
        editor.commit();
    }

    public static void setBooleanValue(Context c, String name, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static void setIntValue(Context c, String name, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(name, value);
        editor.commit();
    }
}
