/*
 * Tests the repositories and the DAO against the app database: channel lookup by parish, the entry
 * query with its channel filter, time window and ordering, the parish stream that emits again,
 * notification rows by channel list, and an upgrade from a version 2 file. Single and plain-value
 * queries run through inBackground. Flowable queries are blocked on with a timeout, so a missing
 * emission fails instead of hanging. The entry helper builds appointments with start, end and
 * location, and text messages with only a relevance time.
 */
package de.zennetor.app.messticker

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import de.zennetor.app.messticker.data.NotificationDao
import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.domain.Channel
import de.zennetor.app.messticker.domain.Parish
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.repo.ParishRepo
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.util.concurrent.TimeUnit

class DatabaseTest : AppTest() {
    /**
     * One timestamp for all rows, so every relative start below is measured from the same instant.
     */
    private val now = DateTime.now()

    private fun channel(id: Int, parishId: Int) = Channel(id, parishId, "Kanal $id", true, "FF9966", "000000", "NORMAL", "NORMAL", now, now)

    private fun entry(id: Int, channelId: Int, start: DateTime, type: CalendarEntry.Type = CalendarEntry.Type.APPOINTMENT,
                      deleted: Boolean = false, notified: Boolean = false) =
        if (type == CalendarEntry.Type.APPOINTMENT)
            CalendarEntry(id, channelId, type, "Termin $id", start, start.plusHours(1), null, "Ort", "", "", deleted, notified, now, now)
        else CalendarEntry(id, channelId, type, "Text $id", null, null, start, null, null, null, deleted, notified, null, now)

    @Test
    fun channelsAreReadBackForTheAskedParishOnly() {
        val repo = bean<ChannelRepo>()
        inBackground { repo.storeChannelsForParish(listOf(channel(1, 10), channel(2, 10), channel(3, 20))).blockingGet() }
        // Channel 3 belongs to parish 20 and must not appear; the ids come back as 1 then 2.
        assertEquals(listOf(1, 2), inBackground { repo.getAllChannelsForParish(10).blockingGet() }.map { it.id })
        // Reading by id must return the stored channel field for field, compared through toString.
        assertEquals(channel(3, 20).toString(), inBackground { repo.getChannelById(3).blockingGet() }.toString())
    }

    @Test
    fun entriesOfTheAskedChannelsInsideTheWindowComeBackOrderedByStart() {
        val repo = bean<EntryRepo>()
        inBackground {
            // Worked window for channel 1: entry 4 at +20 days and entry 5 a day ago fall outside,
            // and entry 3 belongs to channel 2. Deleted 7 and notified 8 still come back, so the
            // list query filters on neither flag.
            repo.storeEntries(listOf(entry(1, 1, now.plusDays(2)), entry(2, 1, now.plusHours(2)), entry(3, 2, now.plusHours(3)),
                entry(4, 1, now.plusDays(20)), entry(5, 1, now.minusDays(1)), entry(6, 1, now.plusHours(5), CalendarEntry.Type.TEXT),
                entry(7, 1, now.plusDays(3), deleted = true), entry(8, 1, now.plusHours(4), CalendarEntry.Type.TEXT, notified = true))).blockingGet()
        }
        val shown = repo.getAllEntriesForChannels(listOf(1)).timeout(10, TimeUnit.SECONDS).blockingFirst()
        assertEquals(setOf(1, 2, 6, 7, 8), shown.map { it.id }.toSet())
        // Appointments come back ordered by start: 2 at +2h, 1 at +2d, 7 at +3d.
        assertEquals(listOf(2, 1, 7), shown.filter { it.type == CalendarEntry.Type.APPOINTMENT }.map { it.id })
        // The flag queries pick out only the flagged rows across both channels.
        assertEquals(listOf(7), inBackground { repo.getAllDeletedEntries(listOf(1, 2)).blockingGet() }.map { it.id })
        assertEquals(listOf(8), inBackground { repo.getAllAlreadyNotifiedTextMessages(listOf(1, 2)).blockingGet() }.map { it.id })
        assertEquals(entry(3, 2, now.plusHours(3)).toString(), inBackground { repo.getEntryById(3).blockingGet() }.toString())
    }

    @Test
    fun theParishStreamEmitsAgainAfterASecondStore() {
        val repo = bean<ParishRepo>()
        val parish = Parish(5, "Alt", "", "111111", "222222", "", "", "", now)
        inBackground { repo.storeParishDetails(parish).blockingGet() }
        // replay plus connect subscribes at once and keeps every name, so no emission is lost
        // before blockingFirst and the later toList sees both. take(2) lets the stream complete
        // after the second name.
        val names = repo.getParishDetails(5).map { it.name }.take(2).subscribeOn(Schedulers.io()).replay()
        names.connect()
        // Waits for the first emission, so that the second store happens while the subscription is
        // live.
        names.timeout(10, TimeUnit.SECONDS).blockingFirst()
        inBackground { repo.storeParishDetails(parish.copy(name = "Neu")).blockingGet() }
        // Storing the parish again must make the stream emit the new name.
        assertEquals(listOf("Alt", "Neu"), names.timeout(10, TimeUnit.SECONDS).toList().blockingGet())
    }

    @Test
    fun notificationsAreReadAndDeletedByChannelList() {
        val dao = bean<NotificationDao>()
        val db = de.zennetor.app.messticker.data.MesstickerDatabase.getInstance(app)!!
        inBackground {
            // Raw rows in column order id, entryId, channelId, timestamp, giving entry ids 11, 12
            // and 13 on channels 1, 2 and 3.
            listOf(1 to 1, 2 to 2, 3 to 3).forEach { (id, channelId) ->
                db.openHelper.writableDatabase.execSQL("INSERT INTO notification VALUES (?, ?, ?, ?)", arrayOf<Any>(id, 10 + id, channelId, now.toString()))
            }
        }
        assertEquals(listOf(11, 12), inBackground { dao.getAllNotificationsForChannelList(listOf(1, 2)).blockingGet() }.map { it.entryId })
        // The delete returns the number of removed rows: two, for channels 1 and 2.
        assertEquals(2, inBackground { dao.deleteAllNotificationsForChannelList(listOf(1, 2)) })
        // Only the channel-3 row remains.
        assertEquals(listOf(3), inBackground { dao.getAllNotificationsForChannelList(listOf(1, 2, 3)).blockingGet() }.map { it.channelId })
    }

    @Test
    fun aVersionTwoDatabaseKeepsItsRowsWhenOpenedAsVersionThree() {
        // Writes a file by hand in the app's database location, using an older schema in which
        // calendar_entry has no columns for the deleted and notification flags.
        val file = app.getDatabasePath("messtickerDatabase.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE `channel` (`id` INTEGER NOT NULL, `parishId` INTEGER NOT NULL, `name` TEXT NOT NULL, `isSelected` INTEGER NOT NULL, `color` TEXT NOT NULL, `textColor` TEXT NOT NULL, `textWeight` TEXT NOT NULL, `textStyle` TEXT NOT NULL, `created` TEXT NOT NULL, `modified` TEXT NOT NULL, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE `calendar_entry` (`id` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `type` TEXT NOT NULL, `text` TEXT NOT NULL, `start` TEXT, `end` TEXT, `relevanceTimestamp` TEXT, `location` TEXT, `locationLink` TEXT, `participants` TEXT, `created` TEXT, `modified` TEXT NOT NULL, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE `parish` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `mainColor` TEXT NOT NULL, `accentColor` TEXT NOT NULL, `website` TEXT NOT NULL, `contact` TEXT NOT NULL, `email` TEXT NOT NULL, `created` TEXT NOT NULL, PRIMARY KEY(`id`))")
            old.execSQL("CREATE TABLE `notification` (`id` INTEGER NOT NULL, `entryId` INTEGER NOT NULL, `channelId` INTEGER NOT NULL, `timestamp` TEXT NOT NULL, PRIMARY KEY(`id`))")
            old.insert("calendar_entry", null, ContentValues().apply {
                put("id", 9); put("channelId", 1); put("type", "APPOINTMENT"); put("text", "Alt")
                put("start", now.plusHours(2).toString()); put("end", now.plusHours(3).toString()); put("modified", now.toString())
            })
            // Sets SQLite's user_version to 2, so the app's own open sees an older file and must
            // upgrade it in place.
            old.version = 2
        }
        val kept = inBackground { bean<EntryRepo>().getEntryById(9).blockingGet() }
        assertEquals("Alt", kept.text)
        // Both flags, missing from the old table, read back false for the kept row.
        assertFalse(kept.deleted || kept.notificationDeleted)
    }
}
