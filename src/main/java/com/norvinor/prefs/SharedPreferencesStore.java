package com.norvinor.prefs;

import android.content.SharedPreferences;

import androidx.preference.e_2;

import e.v.d.i;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Preference store backed by the given SharedPreferences. Each setter makes its own edit and calls
 * apply(), so several writes are never batched.
 */
public final class SharedPreferencesStore extends e_2 {
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesStore(SharedPreferences sharedPreferences) {
        i.d(sharedPreferences, "sharedPreferences");
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public boolean a(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public int b(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    @Override
    public String c(String key, String defaultValue) {
        String str = sharedPreferences.getString(key, defaultValue);
        // A stored null falls back to defaultValue, so null comes back only when defaultValue is
        // null.
        return str == null ? defaultValue : str;
    }

    @Override
    public Set<String> d(String key, Set<String> defaultValue) {
        Set<String> set = sharedPreferences.getStringSet(key, defaultValue);
        // Unlike the string getter, a missing set with a null default gives a new empty set, never
        // null.
        return set == null ? new LinkedHashSet<String>() : set;
    }

    @Override
    public void e(String key, boolean value) {
        // apply() writes to disk in the background. A later read through the same
        // SharedPreferences already sees the new value.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public void f(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    @Override
    public void g(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    @Override
    public void h(String key, Set<String> values) {
        sharedPreferences.edit().putStringSet(key, values).apply();
    }
}
