/*
 * Room entity for the notification table, tying an entry id and a channel id to a timestamp.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import org.joda.time.DateTime

@Entity(tableName = "notification")
class NotificationDb(
    @PrimaryKey val id: Int,
    val entryId: Int,
    val channelId: Int,
    val timestamp: DateTime
)
