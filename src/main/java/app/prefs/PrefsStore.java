/*
 * Static helpers over one SharedPreferences file named MainPrefs, fetched again from PrefsFactory
 * with the app context on every call. Each put method opens its own editor and applies it, so
 * separate calls are never batched together. putIntInto is the exception: it writes into the
 * caller's editor and leaves apply to the caller.
 */
package app.prefs;

import android.content.SharedPreferences;

import java.util.Set;

import ms.app.AppContext;
import ms.storage.PrefsFactory;

public class PrefsStore {
    public static SharedPreferences getPrefs(){
        return PrefsFactory.getPreferences(AppContext.getContext(), "MainPrefs");
    }

    public static SharedPreferences.Editor getEditor(){
        return PrefsFactory.getPreferences(AppContext.getContext(), "MainPrefs").edit();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after this sees the new value.
     */
    public static void putLong(String key, long value){
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(String key, long defaultValue){
        return getPrefs().getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue){
        return  getPrefs().getBoolean(key,defaultValue);
    }

    public static void putBoolean(String key, boolean value){
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defaultValue){
        return getPrefs().getInt(key, defaultValue);
    }

    /**
     * Nothing is saved until the caller applies or commits the editor it passed in.
     */
    public static void putIntInto(String key, int value, SharedPreferences.Editor editor) {
        editor.putInt(key, value);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * The returned set is the stored one; callers here copy it into a new HashSet before changing
     * it and writing it back.
     */
    public static Set<String> getStringSet(String key, Set<String> defaultValue) {
        return getPrefs().getStringSet(key, defaultValue);
    }

    public static void remove(String key){
        getEditor().remove(key).apply();
    }

}
