/*
 * Converts network transfer objects for parishes, channels, text messages and appointments into
 * domain objects, copying fields one to one and passing each raw timestamp through toDateTime. The
 * class holds no state, so one instance can serve every call. Both message kinds end up as
 * CalendarEntry, told apart by their Type, with the slots that do not apply to a kind filled with
 * null or false.
 */
package de.zennetor.app.messticker.usecases

import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.domain.Channel
import de.zennetor.app.messticker.domain.Parish
import de.zennetor.app.messticker.network.AppointmentNw
import de.zennetor.app.messticker.network.ChannelNw
import de.zennetor.app.messticker.network.ParishNw
import de.zennetor.app.messticker.network.TextMessageNw
import de.zennetor.app.messticker.utils.toDateTime

/**
 * Mapper
 *
 * @constructor Create empty Mapper
 */
class Mapper {

    /**
     * Map Parish NW object to Parish domain object
     *
     * @param parishNw
     * @return domain object
     */
    fun mapParishFromNwToParish (parishNw: ParishNw) : Parish {
        // Fields are passed by position, so the argument order must follow the Parish constructor;
        // only created goes through a conversion.
        return Parish(
            parishNw.id,
            parishNw.name,
            parishNw.description,
            parishNw.mainColor,
            parishNw.accentColor,
            parishNw.website,
            parishNw.contact,
            parishNw.email,
            parishNw.created.toDateTime()
        )
    }


    /**
     * Map channelNW object to channel domain object
     *
     * @param channelNw
     * @return domain object
     */
    fun map (channelNw : ChannelNw): Channel {
        // The fourth argument is fixed to true for every mapped channel rather than taken from
        // channelNw; both the created and modified values are converted.
        return Channel(channelNw.id,
            channelNw.parishId,
            channelNw.name,
            true,
            channelNw.color,
            channelNw.textColor,
            channelNw.textWeight,
            channelNw.textStyle,
            channelNw.created.toDateTime(),
            channelNw.modified.toDateTime()
        )
    }

    /**
     * Map text message nw to CalendarEntry
     *
     * @param msg text message
     * @return CalendarEntry
     */
    fun mapTextMessageFromNwToCalendarEntry(msg: TextMessageNw): CalendarEntry {

        // A text entry gets null for start, end, location, link, participants and created; its
        // time comes from relevanceTimestamp, and both boolean flags start as false.
        val calendarEntry = CalendarEntry(
            msg.id, msg.channelId, CalendarEntry.Type.TEXT, msg.text,
            null, null,
            msg.relevanceTimestamp.toDateTime(), null, null, null,
            false, false, null,
            msg.modified.toDateTime()
        )
        return calendarEntry
    }

    /**
     * Map AppointmentNW to CalendarEntry
     *
     * @param appointment
     * @return calendar entry
     */
    fun mapAppointmentFromNwToCalendarEntry(appointment: AppointmentNw): CalendarEntry {
        // Mirror of the text mapping: start and end are filled, the relevance slot is null, and
        // the created timestamp is kept.
        val calendarEntry = CalendarEntry(
            appointment.id,
            appointment.channelId,
            CalendarEntry.Type.APPOINTMENT,
            appointment.text,
            appointment.start.toDateTime(),
            appointment.end.toDateTime(),
            null,
            appointment.location,
            appointment.locationLink,
            appointment.participants,
            false,
            false,
            appointment.created.toDateTime(),
            appointment.modified.toDateTime()
        )
        return calendarEntry
    }
}
