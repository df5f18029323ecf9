/*
 * Drives the settings screen under Robolectric after a login, covering the version summary, the
 * channel dialog, how reminder jobs are rescheduled, and log-off. The activity and its fragment
 * are built lazily on first use, so each screen appears only after the @Before login has run.
 * Dialogs are looked up by fragment tag. The tests wait for a dialog to appear or vanish instead
 * of expecting it right after a click.
 */
package de.zennetor.app.messticker

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import de.zennetor.app.messticker.channelselection.ChannelSelectionDialogFragment
import de.zennetor.app.messticker.channelselection.ChannelSelectionListAdapter
import de.zennetor.app.messticker.parishselection.ParishSelectionActivity
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.settings.LogoffConfirmationDialog
import de.zennetor.app.messticker.settings.SettingsActivity
import de.zennetor.app.messticker.settings.SettingsFragment
import de.zennetor.app.messticker.background.NotificationJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

class SettingsTest : AppTest() {
    /**
     * Lazy, so setup() runs on the first access inside a test and not before login().
     */
    private val activity by lazy { Robolectric.buildActivity(SettingsActivity::class.java).setup().get() }
    private val fragment by lazy { activity.supportFragmentManager.findFragmentByTag("settingsFragment") as SettingsFragment }

    @Before
    fun loggedIn() = login()

    /**
     * Keeps only the reminder jobs by their tag prefix and drops every other scheduled job tag.
     */
    private fun reminderTags() = jobTags().filter { it.startsWith("mt_notif_job_") }

    /**
     * The last wait ends only once the chosen button has dismissed the dialog, so the next call
     * finds no stale "confirmationDialog".
     */
    private fun answerLogoff(button: Int) {
        fragment.findPreference(Constants.PREF_LOGOFF).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("confirmationDialog") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("confirmationDialog") as LogoffConfirmationDialog
        (dialog.dialog as AlertDialog).getButton(button).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("confirmationDialog") == null }
    }

    @Test
    fun theScreenOpensTheChannelChoiceAndATickedReminderTimeReschedules() {
        assertEquals("4.0.1 - 57", fragment.findPreference(Constants.PREF_VERSION).summary)
        listOf(Constants.PREF_CB_ONE_HOUR, Constants.PREF_CB_WITH_VIBRATION).forEach { assertNotNull(fragment.findPreference(it)) }

        fragment.findPreference(Constants.PREF_CHANNEL_SELECTION_STARTER).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("channelSelectionDialog") != null }
        val channels = activity.supportFragmentManager.findFragmentByTag("channelSelectionDialog") as ChannelSelectionDialogFragment
        // The dialog must carry the parish id from login, here 1234.
        assertEquals(1234, channels.parishId)
        channels.dismiss()

        fragment.findPreference(Constants.PREF_CB_24_HOURS).performClick()
        assertTrue(prefs.getBoolean(Constants.PREF_CB_24_HOURS, false))
        // Rescheduling happens after the click returns, so the test waits for all six tags before
        // it compares the list.
        waitUntil { reminderTags().size == 6 }
        assertEquals(listOf("mt_notif_job_11_101_2", "mt_notif_job_11_101_24", "mt_notif_job_11_102_2", "mt_notif_job_11_301_0",
            "mt_notif_job_12_201_2", "mt_notif_job_12_201_24"), reminderTags())
    }

    @Test
    fun aChannelChosenAgainInTheDialogIsSyncedAndRemindedAndTheDialogCloses() {
        // Setup: channel 12 is stored as unselected, left out of the saved ids and its reminder
        // cancelled, and a new appointment 202 is added seven hours ahead.
        inBackground { bean<ChannelRepo>().storeChannelsForParish(listOf(bean<ChannelRepo>().getChannelById(12).blockingGet().copy(isSelected = false))).blockingGet() }
        prefs.edit().putString(Constants.PREF_CHANNEL_IDS, "11").commit()
        NotificationJob.cancelJob("mt_notif_job_12_201_2")
        addAppointment(202, 12, "now+7h")

        activity.changeChannels(1)
        assertEquals("11,12", prefs.getString(Constants.PREF_CHANNEL_IDS, null))
        // Picking channel 12 again must bring back its cancelled 201 reminder and also schedule
        // one for the new appointment 202.
        waitUntil { "mt_notif_job_12_202_2" in reminderTags() && "mt_notif_job_12_201_2" in reminderTags() }
        // Unlike log-off, closing the dialog starts no other screen.
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun aChannelRowRecycledOntoARowWithAnotherTickKeepsThatRowsChannel() {
        inBackground { bean<ChannelRepo>().storeChannelsForParish(listOf(bean<ChannelRepo>().getChannelById(11).blockingGet().copy(isSelected = false))).blockingGet() }
        activity.changeChannels { dialog ->
            val holder = dialog.recyclerChannels.getChildViewHolder(dialog.recyclerChannels.rowAt(0))
            // Binds position 1 onto the holder that is showing row 0, the way recycling reuses a
            // view. The saved ids must then follow the rebound row's channel, which is "12" alone.
            dialog.adapter.onBindViewHolder(holder as ChannelSelectionListAdapter.ChannelViewHolder, 1)
        }
        assertEquals("12", prefs.getString(Constants.PREF_CHANNEL_IDS, null))
    }

    @Test
    fun logOffAsksFirstAndOnYesDeletesEverythingAndStartsOverAtParishSelection() {
        // Declining must leave the login untouched, with the parish id still stored and no screen
        // started.
        answerLogoff(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("1234", prefs.getString(Constants.PREF_PARISH_ID, null))
        assertNull(shadowOf(activity).peekNextStartedActivity())

        answerLogoff(DialogInterface.BUTTON_POSITIVE)
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ParishSelectionActivity::class.java.name, next.component!!.className)
        // CLEAR_TASK together with NEW_TASK removes the settings screen from the back stack under
        // the parish selection.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        listOf(Constants.PREF_PARISH_ID, Constants.PREF_CHANNEL_IDS, Constants.PREF_PARISH_MAIN_COLOR, Constants.PREF_PARISH_ACCENT_COLOR)
            .forEach { assertNull(prefs.getString(it, null)) }
        // Log-off must also empty the stored channels and entries, not just the preferences.
        assertEquals(0, inBackground { bean<ChannelRepo>().getAllChannelsForParish(1234).blockingGet() }.size)
        assertEquals(0, bean<EntryRepo>().getAllEntriesForChannels(listOf(11, 12)).timeout(10, TimeUnit.SECONDS).blockingFirst().size)
    }
}
