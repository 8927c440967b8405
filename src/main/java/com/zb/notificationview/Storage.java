/*
 * Saves each scheduled floating notification as a JSON string in a private SharedPreferences file,
 * keyed by its id. Adding an entry with an id already in use replaces the earlier one. Removing an
 * entry deletes that key.
 */
package com.zb.notificationview;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each scheduled floating notification in SharedPreferences, one JSON entry per id, until
 * it is shown.
 */
public class Storage {
    static final String PREFS_NAME = "float_notifications";

    public static void AddNotification(Context context, NotificationParams params) {
        JSONObject entry = new JSONObject();
        try {
            entry.put("time", params.time);
            entry.put("type", params.type);
            entry.put("id", params.id);
            entry.put("message", params.message);
            entry.put("play", params.play);
            entry.put("theme", params.theme);
        } catch (JSONException e) {
            // If any field cannot go into the JSON, nothing is saved and the caller is not told.
            return;
        }
        // commit writes synchronously, so the entry is on disk before the method returns.
        prefs(context).edit().putString(String.valueOf(params.id), entry.toString()).commit();
    }

    public static void RemoveNotification(Context context, int id) {
        prefs(context).edit().remove(String.valueOf(id)).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
