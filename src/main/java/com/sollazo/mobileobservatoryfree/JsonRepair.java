/*
 * Keeps small app state in the default SharedPreferences: the chosen place as Gson JSON, the
 * projection mode as an int, and boolean flags under keys the caller gives. Writes go through
 * edit().apply(), so memory is updated at once and the disk write happens in the background.
 * Reading the place parses the stored text as it is first, and uses repair only when Gson rejects
 * it.
 */
package com.sollazo.mobileobservatoryfree;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

// Stored JSON (places kept in the preferences) and the small preferences kept beside them
public class JsonRepair {
    private static final String PLACE_KEY = "currentGeoLocation";
    private static final String PROJECTION_MODE_KEY = "ProjectionMode";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Undoes what older versions did to stored JSON: the text stored as a quoted, escaped string,
    // single quotes, and a cut-off end
    public static String repair(String json) {
        if (json == null)
            return null;
        String text = json.trim();
        // A quoted string: the outer quotes are dropped, then \" is unescaped before \\, so the
        // stored text "{\"lat\":1}" becomes {"lat":1}.
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            text = text.substring(1, text.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        // Quotes are swapped only when the object has no double quote at all, so apostrophes
        // inside names that are already quoted stay as they are.
        if (text.startsWith("{") && text.indexOf('"') < 0)
            text = text.replace('\'', '"');
        int open = 0;
        boolean inString = false;
        // Counts braces outside strings only; a backslash skips the next character, so an escaped
        // quote does not end a string.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '"') {
                inString = !inString;
            } else if (!inString && c == '{') {
                open++;
            } else if (!inString && c == '}') {
                open--;
            }
        }
        // An unfinished string is closed first, then each brace still open: {"name":"Ve becomes
        // {"name":"Ve"}. When there are more closing braces than opening ones, nothing is
        // appended. Brackets are not counted.
        StringBuilder builder = new StringBuilder(text);
        if (inString)
            builder.append('"');
        for (; open > 0; open--)
            builder.append('}');
        return builder.toString();
    }

    // The place last chosen, or null when none was stored or it cannot be read
    public static GeoLocation loadLocation(Context context) {
        String json = preferences(context).getString(PLACE_KEY, null);
        if (json == null)
            return null;
        Gson gson = new Gson();
        // JsonParseException also covers Gson's syntax errors, so malformed text gets a second
        // attempt after repair.
        try {
            return gson.fromJson(json, GeoLocation.class);
        } catch (JsonParseException e) {
            try {
                return gson.fromJson(repair(json), GeoLocation.class);
            } catch (JsonParseException e2) {
                return null;
            }
        }
    }

    public static void saveLocation(Context context, GeoLocation place) {
        preferences(context).edit().putString(PLACE_KEY, new Gson().toJson(place)).apply();
    }

    public static int readProjectionMode(Context context) {
        return preferences(context).getInt(PROJECTION_MODE_KEY, 0);
    }

    public static void writeProjectionMode(Context context, int mode) {
        preferences(context).edit().putInt(PROJECTION_MODE_KEY, mode).apply();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
