/*
 * Immutable calendar entry of type appointment or text, with optional start, end, location and
 * participant fields, plus flags for whether the entry and its notification are deleted.
 */
package de.zennetor.app.messticker.domain

import org.joda.time.DateTime

data class CalendarEntry(
        val id: Int,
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
        val modified: DateTime
) {
    enum class Type {
        APPOINTMENT,
        TEXT
    }

    /**
     * Builds a new instance equal to copy(notificationDeleted = true): every other field is
     * carried over unchanged, and the receiver stays untouched because all properties are val.
     */
    fun withNotificationSetToDeleted() = CalendarEntry(
        id = id,
        channelId = channelId,
        type = type,
        text = text,
        start = start,
        end = end,
        relevanceTimestamp = relevanceTimestamp,
        location = location,
        locationLink = locationLink,
        participants = participants,
        deleted = deleted,
        notificationDeleted = true,
        created = created,
        modified = modified
    )
}
