/*
 * Converts Joda DateTime to and from ISO text for Room columns. Null stays null in both
 * directions.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.room.TypeConverter
import org.joda.time.DateTime

class DateTimeConverter {

    @TypeConverter
    fun toDate(value: String?): DateTime? = value?.let { DateTime.parse(it) }

    @TypeConverter
    fun toString(value: DateTime?): String? = value?.toString()
}
