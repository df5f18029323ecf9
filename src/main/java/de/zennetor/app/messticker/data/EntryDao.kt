/*
 * Room data-access interface for calendar_entry. Every read uses the same time window: an
 * APPOINTMENT must lie wholly within start and end, while a TEXT only needs a relevanceTimestamp
 * after start and ignores end. The two Single queries narrow that window by a flag, while the
 * Flowable query returns every row in the window.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import io.reactivex.Flowable
import io.reactivex.Single
import org.joda.time.DateTime

@Dao
interface EntryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeEntriesForChannel(entries: List<EntryDb>)

    @Query("DELETE FROM calendar_entry")
    fun deleteAll()

    @Query("SELECT * from calendar_entry WHERE id = :id")
    fun getEntryById(id: Int): Single<EntryDb>

    /**
     * Room's Flowable emits again whenever calendar_entry changes. Example with start 10:00 and
     * end 12:00: an appointment from 11:00 to 13:00 is left out because it ends too late, and a
     * text with relevanceTimestamp exactly 10:00 is left out because the comparison is strict.
     */
    @Query("SELECT * FROM calendar_entry WHERE channelId in (:channelIds) AND " +
            "((start >= :start AND end <= :end AND type = 'APPOINTMENT') OR (relevanceTimestamp > :start AND type = 'TEXT'))" +
            "ORDER BY start")
    fun getAllEntriesForAllChannels(channelIds: List<Int>, start: DateTime, end: DateTime): Flowable<List<EntryDb>>

    /**
     * Same window as above, limited to entries whose notificationDeleted flag is set.
     */
    @Query("SELECT * FROM calendar_entry WHERE channelId in (:channelIds) AND " +
            "(((start >= :start AND end <= :end AND type = 'APPOINTMENT') OR (relevanceTimestamp > :start AND type = 'TEXT'))) AND " +
            "notificationDeleted = 1 ORDER BY start")
    fun getAllAlreadyNotifiedTextMessages(channelIds: List<Int>, start: DateTime, end: DateTime): Single<List<EntryDb>>

    /**
     * Same window again, limited to entries whose deleted flag is set.
     */
    @Query("SELECT * FROM calendar_entry WHERE channelId in (:channelIds) AND " +
            "(((start >= :start AND end <= :end AND type = 'APPOINTMENT') OR (relevanceTimestamp > :start AND type = 'TEXT'))) AND " +
            "deleted = 1 ORDER BY start")
    fun getAllDeletedEntries(channelIds: List<Int>, start: DateTime, end: DateTime): Single<List<EntryDb>>
}
