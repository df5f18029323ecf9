/*
 * Stores EntryDb.Type as its constant name and reads it back with valueOf, which throws on an
 * unknown name. Null maps to null.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.room.TypeConverter

class EntryTypeConverter {

    @TypeConverter
    fun toType(value: String?): EntryDb.Type? = value?.let { EntryDb.Type.valueOf(it) }

    @TypeConverter
    fun toString(value: EntryDb.Type?): String? = value?.toString()
}
