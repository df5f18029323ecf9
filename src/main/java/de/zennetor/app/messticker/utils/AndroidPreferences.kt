/*
 * Adapts Android's default SharedPreferences to the Preferences interface. Reads are delegated
 * directly, and writes go through an Editor wrapper that commits synchronously.
 */
package de.zennetor.app.messticker.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class AndroidPreferences(ctx: Context) : Preferences {

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)

    /**
     * Each call wraps a fresh SharedPreferences.Editor whose changes apply only when commit is
     * called on it, which is why the lint warning is suppressed.
     */
    @SuppressLint("CommitPrefEdits")
    override fun edit(): Preferences.Editor {
        return EditorImpl(prefs.edit())
    }

    override fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    override fun getString(key: String, defValue: String?): String? {
        return prefs.getString(key, defValue)
    }

    /**
     * remove and each put return this wrapper so calls chain, and commit writes synchronously and
     * discards the boolean result.
     */
    private class EditorImpl(internal var editor: SharedPreferences.Editor) : Preferences.Editor {
        override fun remove(key: String): Preferences.Editor {
            editor.remove(key)
            return this
        }

        override fun putString(key: String, value: String): Preferences.Editor {
            editor.putString(key, value)
            return this
        }

        override fun putBoolean(key: String, value: Boolean): Preferences.Editor {
            editor.putBoolean(key, value)
            return this
        }

        override fun commit() {
            editor.commit()
        }
    }
}
