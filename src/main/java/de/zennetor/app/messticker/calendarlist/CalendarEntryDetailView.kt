/*
 * Contract the detail presenter uses to show an entry with its channel, or an error text.
 */
package de.zennetor.app.messticker.calendarlist

import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.domain.Channel

interface CalendarEntryDetailView {

    data class ChannelEntryTuple(val channel: Channel, val entry: CalendarEntry)

    fun showEntry(tuple: ChannelEntryTuple)

    fun showError(message: String)
}
