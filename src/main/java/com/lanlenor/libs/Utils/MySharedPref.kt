/*
 * Wraps one private preferences file behind typed getters and setters that each take a Context.
 * setIsLogin alone relies on appContext, so it throws an uninitialized-lateinit error if called
 * before MyApplication.onCreate has set it.
 */
package com.lanlenor.libs.Utils

import android.content.Context
import android.content.SharedPreferences

/** Reads and writes the app's one preferences file. */
object MySharedPref {
    private const val PREF_NAME = "pabs_preferences"

    /** The application context, set by MyApplication.onCreate, for setIsLogin, which takes none. */
    lateinit var appContext: Context

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * SharedPreferences.getString is declared nullable, so the elvis keeps this return non-null
     * and falls back to default.
     */
    fun getString(context: Context, key: String, default: String): String =
        prefs(context).getString(key, default) ?: default

    fun getInt(context: Context, key: String, default: Int): Int = prefs(context).getInt(key, default)

    fun getBoolean(context: Context, key: String, default: Boolean): Boolean =
        prefs(context).getBoolean(key, default)

    /**
     * apply writes in the background, and a null value removes the key, as
     * SharedPreferences.Editor documents.
     */
    fun setString(context: Context, key: String, value: String?) =
        prefs(context).edit().putString(key, value).apply()

    fun setInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun setBoolean(context: Context, key: String, value: Boolean) =
        prefs(context).edit().putBoolean(key, value).apply()

    /**
     * HomeActivityTest expects sign-out to leave is_login false through this key.
     */
    fun setIsLogin(flag: Boolean) = setBoolean(appContext, "is_login", flag)
}
