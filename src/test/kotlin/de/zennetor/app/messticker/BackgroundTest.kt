/*
 * Exercises the app's background work on Robolectric: the sync job that merges fresh entries into
 * the repository, the reminder jobs that post notifications, the creator that maps job tags to
 * jobs, the lead-time rules that decide which reminders get scheduled, the boot receiver and the
 * demo data load. Each test fetches the pending JobRequest from JobManager by its tag and runs it
 * through runJob. It then checks the repository, the shadowed NotificationManager and the
 * remaining job tags. Reminder tags read mt_notif_job_<channel>_<entry>_<hours>, as the tags
 * produced in remindersFollowTheTickedLeadTimesAndDropPastTargets show.
 */
package de.zennetor.app.messticker

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import de.zennetor.app.messticker.background.MesstickerJobCreator
import de.zennetor.app.messticker.background.NotificationJob
import de.zennetor.app.messticker.background.SyncJob
import de.zennetor.app.messticker.calendarlist.CalendarListActivity
import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.usecases.ChannelLoadingUsecase
import de.zennetor.app.messticker.usecases.NotificationUsecase
import de.zennetor.app.messticker.utils.AndroidNotificationBuilder
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

class BackgroundTest : AppTest() {
    /**
     * Both are getters, so the service and its Robolectric shadow are fetched anew on each access
     * rather than held in fields.
     */
    private val manager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)
    /**
     * Only reminder jobs pass, because their tags all begin with NotificationJob.TAG; this keeps
     * sync job tags out of the comparisons.
     */
    private fun reminderTags() = jobTags().filter { it.startsWith(NotificationJob.TAG) }
    private fun entry(id: Int) = inBackground { bean<EntryRepo>().getEntryById(id).blockingGet() }

    @Test
    fun theSyncJobStoresNewEntriesAndTheirRemindersButKeepsDeletedAndNotifiedOnesOut() {
        login()
        val list = Robolectric.buildActivity(CalendarListActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerEntries)
        waitUntil { list.adapter!!.itemCount == 4 }
        // Marks 102 as deleted locally before the sync, so the sync must keep that flag rather
        // than take the entry back as live.
        inBackground { bean<EntryRepo>().storeEntries(listOf(entry(102).copy(deleted = true))).blockingGet() }
        // 301 is a text message whose reminder was scheduled at login, which already set its
        // notificationDeleted flag; the same must still hold after the sync.
        assertTrue(entry(301).notificationDeleted)
        // Makes a new appointment 103 in channel 11, five hours ahead, available for the sync to
        // pick up.
        addAppointment(103, 11, "now+5h")

        SyncJob.scheduleImmediateJob()
        // scheduleImmediateJob must leave exactly one request under TAG_IMMEDIATE; single() fails
        // on zero or several.
        val request = JobManager.instance().getAllJobRequestsForTag(SyncJob.TAG_IMMEDIATE).single()
        assertEquals(Job.Result.SUCCESS, runJob(request))

        assertEquals("Neu 103", entry(103).text)
        assertTrue(entry(102).deleted)
        assertTrue(entry(301).notificationDeleted)
        // Besides storing 103, the sync schedules its two-hour reminder in channel 11.
        assertTrue("mt_notif_job_11_103_2" in reminderTags())
        // The list that is already open picks up the new row by its item id 103, without being
        // rebuilt.
        waitUntil { (0 until list.adapter!!.itemCount).any { list.adapter!!.getItemId(it) == 103L } }
    }

    @Test
    fun theHiddenDebugButtonRunsASync() {
        login()
        val activity = Robolectric.buildActivity(CalendarListActivity::class.java).setup().get()
        addAppointment(104, 11, "now+6h")
        // Clicking this button must trigger a sync; success means appointment 104 shows up among
        // channel 11's entries.
        activity.findViewById<android.view.View>(R.id.btnCreateNotification).performClick()
        waitUntil { inBackground { bean<EntryRepo>().getAllEntriesForChannels(listOf(11)).blockingFirst() }.any { it.id == 104 } }
    }

    @Test
    fun theCreatorMakesSyncAndReminderJobsByTagAndNothingElse() {
        val creator = MesstickerJobCreator()
        assertTrue(creator.create(SyncJob.TAG) is SyncJob)
        assertTrue(creator.create(SyncJob.TAG_IMMEDIATE) is SyncJob)
        assertTrue(creator.create("mt_notif_job_11_101_24") is NotificationJob)
        // Unknown tags yield null, which is what a JobCreator returns for tags it does not handle.
        assertNull(creator.create("other_job"))
    }

    @Test
    fun aReminderJobPostsTheNotificationWhoseTapOpensTheEntry() {
        login()
        val request = JobManager.instance().getAllJobRequestsForTag("mt_notif_job_11_101_2").single()
        // Login scheduled this two-hour reminder for entry 101, and it must be an exact job.
        assertTrue(request.isExact)
        assertEquals(Job.Result.SUCCESS, runJob(request))

        // After running one job, exactly these three notification channels must be registered.
        assertEquals(setOf("MT_DEFAULT", "MT_WITH_AUDIO_ONLY", "MT_WITHOUT_ANYTHING"), notifications.notificationChannels.map { it.id }.toSet())
        val posted = notifications.allNotifications
        // Two notifications are posted: the group summary plus the entry's own, both under the tag
        // messticker, with the entry id 101 as the notification id.
        assertEquals(2, posted.size)
        assertTrue(notifications.getNotification("messticker", AndroidNotificationBuilder.ID_SUMMARY_NOTIFICATION).flags and Notification.FLAG_GROUP_SUMMARY != 0)
        val shown = notifications.getNotification("messticker", 101)
        assertEquals("Termin: " + Constants.LOCALIZED_DATEFORMATTER_FOR_DISPLAY.print(entry(101).start), shadowOf(shown).contentTitle)
        assertEquals("Hochamt", shadowOf(shown).contentText)
        // The tap intent opens the calendar list with the entry id as an extra, which the list
        // uses to show that entry's popup (see EntryPopupTest).
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(CalendarListActivity::class.java.name, tap.component!!.className)
        assertEquals(101, tap.getIntExtra(Constants.KEY_ENTRY_ID, -1))

        // A zero-hour reminder for text message 301, due now.
        NotificationJob.scheduleSpecificNotificationJob(301, 11, 0, DateTime.now())
        runJob(JobManager.instance().getAllJobRequestsForTag("mt_notif_job_11_301_0").single())
        // Three, not four: the second entry joins the existing summary instead of adding another
        // one.
        assertEquals(3, notifications.allNotifications.size)
        assertTrue(shadowOf(notifications.getNotification("messticker", 301)).contentTitle.startsWith("Nachricht: "))
        // 101's tap intent must still carry 101 after 301's intent was created, so one entry's
        // PendingIntent does not replace the other's extras.
        assertEquals(101, shadowOf(notifications.getNotification("messticker", 101).contentIntent).savedIntent.getIntExtra(Constants.KEY_ENTRY_ID, -1))

        // An id with no stored entry: the job runs but posts nothing, so the count stays at three.
        NotificationJob.scheduleSpecificNotificationJob(999, 11, 0, DateTime.now())
        runJob(JobManager.instance().getAllJobRequestsForTag("mt_notif_job_11_999_0").single())
        assertEquals(3, notifications.allNotifications.size)

        manager.cancel("messticker", 101)
        manager.cancel("messticker", 301)
        // With both entry notifications cancelled by hand, this call must remove the now lone
        // summary, leaving none.
        bean<NotificationUsecase>().removeGroupNotificationIfNecessary()
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun remindersFollowTheTickedLeadTimesAndDropPastTargets() {
        prefs.edit().putBoolean(Constants.PREF_CB_ONE_HOUR, true).putBoolean(Constants.PREF_CB_TWO_HOURS, false)
            .putBoolean(Constants.PREF_CB_24_HOURS, true).commit()
        val now = DateTime.now()
        fun appointment(id: Int, start: DateTime) = CalendarEntry(id, 5, CalendarEntry.Type.APPOINTMENT, "T", start, start.plusHours(1), null, null, null, null, false, false, now, now)
        val text = CalendarEntry(4, 5, CalendarEntry.Type.TEXT, "N", null, null, now.plusHours(2), null, null, null, false, false, null, now)
        val usecase = bean<NotificationUsecase>()
        // Worked through: entry 1 at +30h gets both the 1-hour and 24-hour jobs. Entry 2 at +90min
        // gets only the 1-hour one, because its 24-hour target lies in the past. Entry 3, two days
        // ago, gets none, and text message 4 gets a zero-hour job. No tag ends in _2 because that
        // lead time is unticked.
        inBackground { usecase.scheduleNotificationsForEntries(listOf(appointment(1, now.plusHours(30)), appointment(2, now.plusMinutes(90)),
            appointment(3, now.minusDays(2)), text)) }
        assertEquals(listOf("mt_notif_job_5_1_1", "mt_notif_job_5_1_24", "mt_notif_job_5_2_1", "mt_notif_job_5_4_0"), reminderTags())
        // Scheduling a text message's reminder also sets its notificationDeleted flag in the
        // repository.
        assertTrue(entry(4).notificationDeleted)

        // With every lead time unticked, text message 6 gets no zero-hour job either.
        prefs.edit().putBoolean(Constants.PREF_CB_ONE_HOUR, false).putBoolean(Constants.PREF_CB_24_HOURS, false).commit()
        inBackground { usecase.scheduleNotificationsForEntries(listOf(text.copy(id = 6))) }
        assertFalse("mt_notif_job_5_6_0" in reminderTags())
    }

    @Test
    fun bootCompletedSetsUpTheJobManagerAndStoresTheFlagOtherBroadcastsDoNot() {
        // An unrelated system broadcast must leave PREF_JOB_SCHEDULED unset.
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        waitUntil { true }
        assertFalse(prefs.getBoolean(Constants.PREF_JOB_SCHEDULED, false))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // Only BOOT_COMPLETED sets up the JobManager and records that in the preference.
        waitUntil { prefs.getBoolean(Constants.PREF_JOB_SCHEDULED, false) }
    }

    @Test
    fun theDemoDataStoresParish666WithItsChannelEntriesAndPreferences() {
        // Subscribes on the io scheduler with a timeout, so a stuck load fails the test after 20
        // seconds instead of hanging it.
        bean<ChannelLoadingUsecase>().loadFakeDateFromNetwork().subscribeOn(Schedulers.io()).timeout(20, TimeUnit.SECONDS).blockingGet()
        // The demo load stores parish 666 with exactly one channel and entry 646 with its CRLF
        // line break intact. It also writes the parish id, the single channel id 1 and the main
        // colour into preferences.
        assertEquals("Kreuzkirche", inBackground { bean<ChannelRepo>().getAllChannelsForParish(666).blockingGet() }.single().name)
        assertEquals("Vorabendmesse\r\nvorher Beichtgelegenheit", entry(646).text)
        assertEquals("666", prefs.getString(Constants.PREF_PARISH_ID, null))
        assertEquals("1", prefs.getString(Constants.PREF_CHANNEL_IDS, null))
        assertEquals("666666", prefs.getString(Constants.PREF_PARISH_MAIN_COLOR, null))
    }
}
