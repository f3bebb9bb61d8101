/*
 * Adapts a SharedPreferences instance to PreferenceDataStore so that preference screens read from
 * and write to it. Reads pass the key and default straight through; a null string falls back to
 * the default, and a null set becomes a new empty LinkedHashSet. Each write opens its own editor
 * and commits it with apply.
 */
package com.norvinor.prefs;

import android.content.SharedPreferences;

import androidx.preference.PreferenceDataStore;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SharedPreferencesStore extends PreferenceDataStore {
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesStore(SharedPreferences sharedPreferences) {
        // Throws at construction when given null, so later calls never meet a null
        // sharedPreferences.
        Intrinsics.checkNotNullParameter(sharedPreferences, "sharedPreferences");
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        String value = sharedPreferences.getString(key, defaultValue);
        // For example, a null stored value with default "a" returns "a"; with a null default the
        // result is still null.
        return value == null ? defaultValue : value;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> set = sharedPreferences.getStringSet(key, defaultValue);
        // A non-null default is returned as given when the key is missing; a fresh empty set is
        // returned only when both the stored value and the default are null.
        return set == null ? new LinkedHashSet<String>() : set;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the new value right away.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    @Override
    public void putStringSet(String key, Set<String> values) {
        sharedPreferences.edit().putStringSet(key, values).apply();
    }
}
