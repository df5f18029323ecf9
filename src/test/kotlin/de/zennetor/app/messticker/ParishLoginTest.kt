/*
 * Covers the parish login screen: entering and submitting a code, the input check, the loading
 * overlay, what a successful load stores, the channel selection dialog that follows and the
 * calendar list it leads to. A valid code makes the screen fetch the parish, its channels and
 * entries, store them along with preferences and reminder jobs, and then show the dialog. The
 * choice made in the dialog rewrites the channel preference, the selected flags and the reminders.
 * The activity is created lazily on the first use of any helper.
 */
package de.zennetor.app.messticker

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import de.zennetor.app.messticker.calendarlist.CalendarListActivity
import de.zennetor.app.messticker.channelselection.ChannelSelectionDialogFragment
import de.zennetor.app.messticker.parishselection.ParishSelectionActivity
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.repo.ParishRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

class ParishLoginTest : AppTest() {
    private val activity by lazy { Robolectric.buildActivity(ParishSelectionActivity::class.java).setup().get() }

    private fun enter(code: String) {
        activity.findViewById<EditText>(R.id.txtParishNumber).setText(code)
        activity.findViewById<Button>(R.id.btnLogin).performClick()
    }

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun message() = activity.findViewById<TextView>(R.id.txtMessage).text.toString()
    /**
     * Null until the screen has shown the channel selection dialog.
     */
    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("channelSelectionDialog") as ChannelSelectionDialogFragment?

    @Test
    fun aKnownCodeStoresParishChannelsEntriesAndRemindersThenOpensTheChannelDialog() {
        enter("1234")
        // The dimming layer and the progress show at once on submit and are gone by the time the
        // dialog appears.
        assertTrue(visible(R.id.layerDimming) && visible(R.id.progress))
        waitUntil { dialog() != null }
        assertFalse(visible(R.id.layerDimming) || visible(R.id.progress))
        assertEquals(1234, dialog()!!.parishId)

        assertEquals("1234", prefs.getString(Constants.PREF_PARISH_ID, null))
        // Parish colours are stored as hex strings without a leading hash.
        assertEquals("F2E6D9", prefs.getString(Constants.PREF_PARISH_MAIN_COLOR, null))
        assertEquals("336699", prefs.getString(Constants.PREF_PARISH_ACCENT_COLOR, null))
        // Both channels of parish 1234 start out chosen.
        assertEquals("11,12", prefs.getString(Constants.PREF_CHANNEL_IDS, null))
        assertEquals("St. Beispiel", bean<ParishRepo>().getParishDetails(1234).timeout(10, TimeUnit.SECONDS).blockingFirst().name)
        assertEquals(listOf("Gottesdienste", "Jugend"), inBackground { bean<ChannelRepo>().getAllChannelsForParish(1234).blockingGet() }.map { it.name })
        val entries = bean<EntryRepo>().getAllEntriesForChannels(listOf(11, 12)).timeout(10, TimeUnit.SECONDS).blockingFirst()
        assertEquals(setOf(101, 102, 201, 301), entries.map { it.id }.toSet())
        // With the lead times in force here, each appointment of channels 11 and 12 gets a
        // two-hour reminder and text message 301 gets a zero-hour one.
        assertEquals(listOf("mt_notif_job_11_101_2", "mt_notif_job_11_102_2", "mt_notif_job_11_301_0", "mt_notif_job_12_201_2"),
            jobTags().filter { it.startsWith("mt_notif_job_") })
    }

    @Test
    fun aCodeThatIsNotOneToFourDigitsIsRefusedWithoutLoading() {
        // An empty code, letters, five digits and mixed input all fail the one-to-four-digit
        // check.
        for (code in listOf("abc", "", "12345", "12a")) {
            enter(code)
            assertEquals("Geben Sie bitte einen gültigen Code für die Gemeinde ein", message())
            assertTrue(visible(R.id.txtMessage))
            assertFalse(visible(R.id.progress))
        }
        // Tapping the message hides it.
        activity.findViewById<View>(R.id.txtMessage).performClick()
        assertFalse(visible(R.id.txtMessage))
        // No request reached standIn, so a refused code never starts a load.
        assertTrue(standIn.requests.isEmpty())
    }

    @Test
    fun anUnknownParishShowsTheLoadErrorAndHidesTheProgress() {
        // A well-formed code for which the load fails.
        enter("999")
        waitUntil { visible(R.id.txtMessage) }
        assertEquals("Konnte Kanäle nicht holen", message())
        assertFalse(visible(R.id.progress))
        assertNull(dialog())
        // A failed load stores no parish id.
        assertNull(prefs.getString(Constants.PREF_PARISH_ID, null))
    }

    @Test
    fun theChannelChoiceIsStoredItsRemindersFollowAndTheListOpens() {
        enter("1234")
        waitUntil { dialog()?.adapter?.itemCount == 2 }
        val recycler = dialog()!!.recyclerChannels
        // Row 1 is the youth channel, checked because login chose every channel.
        val youth = recycler.rowAt(1)
        assertEquals("Jugend", youth.findViewById<TextView>(R.id.txtChannelName).text)
        val box = youth.findViewById<CheckBox>(R.id.checkChannel)
        assertTrue(box.isChecked)
        // Tapping the name toggles the box just like tapping the box itself, and two clicks on the
        // box cancel each other out.
        youth.findViewById<View>(R.id.txtChannelName).performClick()
        assertFalse(box.isChecked)
        box.performClick()
        box.performClick()
        assertFalse(box.isChecked)
        assertTrue(recycler.rowAt(0).findViewById<CheckBox>(R.id.checkChannel).isChecked)

        // The next activity starts asynchronously, hence the wait before reading it.
        dialog()!!.btnDone.performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(CalendarListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Only channel 11 remains, both in the preference and as selected in the repository.
        assertEquals("11", prefs.getString(Constants.PREF_CHANNEL_IDS, null))
        assertEquals(listOf(true, false), inBackground { bean<ChannelRepo>().getAllChannelsForParish(1234).blockingGet() }.map { it.isSelected })
        // Channel 12's reminder for entry 201 is gone, while the channel-11 reminders stay.
        assertEquals(listOf("mt_notif_job_11_101_2", "mt_notif_job_11_102_2", "mt_notif_job_11_301_0"),
            jobTags().filter { it.startsWith("mt_notif_job_") })
    }
}
