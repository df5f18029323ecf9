/*
 * Key-value settings contract in which typed reads take a default for missing keys and writes go
 * through an Editor whose chained calls end in commit.
 */
package de.zennetor.app.messticker.utils

interface Preferences {
    fun edit(): Editor
    fun contains(key: String): Boolean
    fun getBoolean(key: String, defValue: Boolean): Boolean
    fun getString(key: String, defValue: String?): String?

    interface Editor {
        fun remove(key: String): Editor
        fun putString(key: String, value: String): Editor
        fun putBoolean(key: String, value: Boolean): Editor
        fun commit()
    }
}
