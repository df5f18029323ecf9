/*
 * Contract for calendar entries: a Flowable stream of entry lists for the given channels, Singles
 * for notified text messages, deleted entries or one entry by id, and Single-wrapped writes and
 * deletes.
 */
package de.zennetor.app.messticker.repo

import de.zennetor.app.messticker.domain.CalendarEntry
import io.reactivex.Flowable
import io.reactivex.Single

interface EntryRepo {
    fun getAllEntriesForChannels(channelIds: List<Int>): Flowable<List<CalendarEntry>>

    fun getAllAlreadyNotifiedTextMessages(channelIds: List<Int>): Single<List<CalendarEntry>>

    fun getAllDeletedEntries(channelIds: List<Int>): Single<List<CalendarEntry>>

    fun getEntryById(id: Int): Single<CalendarEntry>

    fun storeEntries(entries: List<CalendarEntry>): Single<Boolean>

    fun deleteAll(): Single<Boolean>
}
