/*
 * Room entity row for the channel table, keyed by id and linked to a parish through parishId,
 * which ChannelDao filters on. The created and modified columns are stored through
 * DateTimeConverter.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import org.joda.time.DateTime

@Entity(tableName = "channel")
data class ChannelDb(@PrimaryKey val id: Int,
                     val parishId: Int,
                     val name: String,
                     val isSelected: Boolean,
                     val color: String,
                     val textColor: String,
                     val textWeight: String,
                     val textStyle: String,
                     val created: DateTime,
                     val modified: DateTime)
