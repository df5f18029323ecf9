/*
 * Serves calendar entries from the database for a set of channels and stores or clears them. Reads
 * are limited to time windows computed from the clock at the moment each method is called. Every
 * DAO result passes through the same pair of mappers, which copy fields one to one and collapse
 * the entry type to APPOINTMENT or TEXT. Reads return the DAO's Single or Flowable with the
 * mapping applied per emission. Writes and deletes run lazily inside Single.defer.
 */
package de.zennetor.app.messticker.repo

import de.zennetor.app.messticker.data.EntryDao
import de.zennetor.app.messticker.data.EntryDb
import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.utils.Logger
import io.reactivex.Flowable
import io.reactivex.Single
import org.joda.time.DateTime

class DbBackedEntryRepo(private val dao: EntryDao, val logger: Logger) : EntryRepo {

    companion object {
        /**
         * Days added to now before truncating to midnight and subtracting a millisecond, so the
         * live query ends at the last moment of the day eight days ahead, not nine.
         */
        val DAYS_TO_LOOK_FORWARD_IN_DB = 9
    }

    override fun getAllAlreadyNotifiedTextMessages(channelIds: List<Int>): Single<List<CalendarEntry>> {
        // From one hour ago up to the end of the day one month from now
        val startDate = DateTime.now().minusHours(1)
        // Example: called at 14:30 on day D, the window runs from 13:30 on D to 23:59:59.999 on
        // the day one month after D. Adding a day, truncating and subtracting one millisecond is
        // what makes the bound cover that whole last day.
        val endDate = DateTime.now().plusMonths(1).plusDays(1).withTimeAtStartOfDay().minusMillis(1)
        val entries = dao.getAllAlreadyNotifiedTextMessages(channelIds, startDate, endDate).map {
            entriesForDb -> mapEntries(entriesForDb)
        }

        return entries
    }

    override fun getAllDeletedEntries(channelIds: List<Int>): Single<List<CalendarEntry>> {
        // From one hour ago up to the end of the day one month from now
        val startDate = DateTime.now().minusHours(1)
        // Same window as getAllAlreadyNotifiedTextMessages, but computed separately here, so
        // changing one leaves the other as it is.
        val endDate = DateTime.now().plusMonths(1).plusDays(1).withTimeAtStartOfDay().minusMillis(1)
        val entries = dao.getAllDeletedEntries(channelIds, startDate, endDate).map {
            entriesForDb -> mapEntries(entriesForDb)
        }

        return entries
    }

    override fun getAllEntriesForChannels(channelIds: List<Int>): Flowable<List<CalendarEntry>> {
        // Both bounds are fixed when this method is called, not per emission, so the Flowable
        // keeps the same window even as the clock moves on. Example: at 10:00 on day D it covers
        // 09:00 on D to 23:59:59.999 on D+8.
        val startDate = DateTime.now().minusHours(1)
        val endDate = DateTime.now().plusDays(DAYS_TO_LOOK_FORWARD_IN_DB).withTimeAtStartOfDay().minusMillis(1)
        val entries = dao.getAllEntriesForAllChannels(channelIds, startDate, endDate).map {
            entriesForDb -> mapEntries(entriesForDb)
        }

        return entries
    }

    override fun getEntryById(id: Int): Single<CalendarEntry> {
        logger.log("getting entry for id: $id")
        val entry = dao.getEntryById(id).map {
            entryFromDb -> mapEntryFromDbToCalendarEntry(entryFromDb)
        }

        return entry
    }

    private fun mapEntries(entries: List<EntryDb>): List<CalendarEntry> {
        return entries.map { entryFromDb -> mapEntryFromDbToCalendarEntry(entryFromDb) }
    }

    override fun storeEntries(entries: List<CalendarEntry>): Single<Boolean> {
        logger.log("storing entries: $entries")
        // The log line runs immediately at call time, even if the Single is never subscribed. The
        // DAO write happens only on subscription, once per subscription, and a thrown exception is
        // delivered as the Single's error.
        return Single.defer {
            storeEntriesForChannelBlocking(entries)

            Single.just(true)
        }
    }

    /**
     * Blocking and runs on the caller's thread; storeEntries wraps it so the write waits for
     * subscription.
     */
    fun storeEntriesForChannelBlocking(entries: List<CalendarEntry>) {
        dao.storeEntriesForChannel(entries.map { entry -> mapCalendarEntryToEntryForDb(entry) })
    }

    private fun mapCalendarEntryToEntryForDb(entry: CalendarEntry): EntryDb {
        // Any type other than APPOINTMENT is stored as TEXT, so a new CalendarEntry.Type value
        // would be saved as TEXT without a compile error.
        val type :EntryDb.Type = if (entry.type == CalendarEntry.Type.APPOINTMENT) {
            EntryDb.Type.APPOINTMENT
        } else {
            EntryDb.Type.TEXT
        }

        return EntryDb(
            id = entry.id,
            channelId = entry.channelId,
            type = type,
            text = entry.text,
            start = entry.start,
            end = entry.end,
            relevanceTimestamp = entry.relevanceTimestamp,
            location = entry.location,
            locationLink = entry.locationLink,
            participants = entry.participants,
            deleted = entry.deleted,
            notificationDeleted = entry.notificationDeleted,
            created = entry.created,
            modified = entry.modified)
    }

    private fun mapEntryFromDbToCalendarEntry(entry: EntryDb): CalendarEntry {
        // Mirror of the mapping above: every stored type other than APPOINTMENT reads back as
        // TEXT.
        val type :CalendarEntry.Type = if (entry.type == EntryDb.Type.APPOINTMENT) {
            CalendarEntry.Type.APPOINTMENT
        } else {
            CalendarEntry.Type.TEXT
        }
        
        return CalendarEntry(
            id = entry.id,
            channelId = entry.channelId,
            type = type,
            text = entry.text,
            start = entry.start,
            end = entry.end,
            relevanceTimestamp = entry.relevanceTimestamp,
            location = entry.location,
            locationLink = entry.locationLink,
            participants = entry.participants,
            deleted = entry.deleted,
            notificationDeleted = entry.notificationDeleted,
            created = entry.created,
            modified = entry.modified)
    }

    override fun deleteAll(): Single<Boolean> {
        // Emits true only after dao.deleteAll returns; an exception from the DAO is delivered as
        // the Single's error.
        return Single.defer {
            deleteAllBlocking()

            Single.just(true)
        }
    }

    private fun deleteAllBlocking() {
        dao.deleteAll()
    }
}
