/*
 * Room entity for calendar_entry. The entry's type decides which time fields the EntryDao queries
 * read: start and end for APPOINTMENT, relevanceTimestamp for TEXT. For that reason those fields
 * are nullable. The deleted and notificationDeleted flags were added by migration 2 to 3, which
 * sets false on older rows.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import org.joda.time.DateTime

@Entity(tableName = "calendar_entry")
data class EntryDb(@PrimaryKey val id: Int,
                   val channelId: Int,
                   val type: Type,
                   val text: String,
                   val start: DateTime?,
                   val end: DateTime?,
                   val relevanceTimestamp: DateTime?,
                   val location: String?,
                   val locationLink: String?,
                   val participants: String?,
                   val deleted: Boolean,
                   val notificationDeleted: Boolean,
                   val created: DateTime?,
                   val modified: DateTime) {

    /**
     * Stored by constant name, and the names appear literally in EntryDao's SQL. Renaming a
     * constant breaks those queries and makes reading older rows fail.
     */
    enum class Type {
        APPOINTMENT, TEXT
    }
}
