/*
 * Room entity for the parish table, holding one parish's name, description, colors as strings,
 * website, contact, email and creation time.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import org.joda.time.DateTime

@Entity(tableName = "parish")
data class ParishDb(
    @PrimaryKey val id: Int,
    val name: String,
    val description: String,
    val mainColor: String,
    val accentColor: String,
    val website: String,
    val contact: String,
    val email: String,
    val created: DateTime
)
