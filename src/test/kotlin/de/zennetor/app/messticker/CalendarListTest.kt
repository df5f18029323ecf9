/*
 * Checks what the calendar list screen shows after login with only channel 11 chosen: the entries
 * in their channel colour, the parish header and theme colours, and the settings menu. It also
 * covers the reaction to a changed channel choice and the error message for a bad channel list.
 * The controller, activity and recycler are created lazily on first use, so the @Before step has
 * stored the login and channel choice before the activity starts and reads them. Rows are read
 * through a text helper that turns a hidden TextView into null.
 */
package de.zennetor.app.messticker

import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import de.zennetor.app.messticker.calendarlist.CalendarListActivity
import de.zennetor.app.messticker.settings.SettingsActivity
import de.zennetor.app.messticker.usecases.SyncUsecase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CalendarListTest : AppTest() {
    private val controller by lazy { Robolectric.buildActivity(CalendarListActivity::class.java).setup() }
    private val activity by lazy { controller.get() }
    private val recycler by lazy { activity.findViewById<RecyclerView>(R.id.recyclerEntries) }

    @Before
    fun chooseOnlyTheServiceChannel() {
        login()
        prefs.edit().putString(Constants.PREF_CHANNEL_IDS, "11").commit()
    }

    private fun rows(): List<View> = (0 until recycler.adapter!!.itemCount).map { recycler.rowAt(it) }

    /**
     * Returns the text of a visible view, or null if the view is hidden, so absent fields can be
     * asserted as null.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else null }
    /**
     * Throws a ClassCastException if the background is not a plain ColorDrawable.
     */
    private fun View.background() = (background as ColorDrawable).color

    @Test
    fun theListShowsTheChosenChannelsEntriesInTheirColoursUnderTheParish() {
        waitUntil { recycler.adapter!!.itemCount == 3 }
        val rows = rows()
        // Shows the three entries of channel 11: text message 301 and the appointments Abendmesse
        // and Hochamt, each row with the channel name and its colour FF9966.
        assertEquals(listOf("Das Pfarrfest findet statt.", "Abendmesse", "Hochamt"), rows.map { it.text(R.id.txtEntryDetails) })
        assertTrue(rows.all { it.text(R.id.txtEntryHeadline) == "Gottesdienste" && it.background() == 0xFFFF9966.toInt() })
        // The text message has no type-and-timestamp line, while appointments show Termin am
        // followed by their date.
        assertEquals(null, rows[0].text(R.id.txtEntryTypeAndTimestamp))
        assertTrue(rows[1].text(R.id.txtEntryTypeAndTimestamp)!!.startsWith("Termin am "))
        // Text messages and appointments use different icons.
        assertEquals(R.drawable.ic_info_outline_black_24dp, shadowOf(rows[0].findViewById<ImageView>(R.id.imgEvent).drawable).createdFromResId)
        assertEquals(R.drawable.ic_event_black_24dp, shadowOf(rows[1].findViewById<ImageView>(R.id.imgEvent).drawable).createdFromResId)

        val page = activity.window.decorView
        assertEquals("St. Beispiel", page.text(R.id.txtParishHeadline))
        assertEquals("Katholische Gemeinde am Markt", page.text(R.id.txtParishDescription))
        // The list background takes the parish main colour F2E6D9 and the line above it the accent
        // 336699, both as stored at login.
        assertEquals(0xFFF2E6D9.toInt(), page.findViewById<View>(R.id.containerCalendarEntryList).background())
        assertEquals(0xFF336699.toInt(), page.findViewById<View>(R.id.viewColoredLineAbove).background())
        // The status bar gets the darker accent: each channel of 336699 is scaled to 80% and
        // rounded down, e.g. 0x33 = 51 gives 40.8, so 0x28.
        assertEquals(0xFF28517A.toInt(), activity.window.statusBarColor)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        assertEquals(0xFFFFFFFF.toInt(), (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<TextView>().single().currentTextColor)
        // The screen must also have sent this exact request for parish 1234.
        waitUntil { standIn.requests.contains("m=api2&c=1234&l='b'") }

        shadowOf(activity).clickMenuItem(R.id.menu_settings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun channelsChosenAgainInSettingsReplaceTheListAndAFailedLoadShowsAMessage() {
        waitUntil { recycler.adapter!!.itemCount == 3 }
        controller.pause().stop()
        // changeChannels(0) on the settings screen, run while the list is stopped, must leave only
        // channel 12 chosen.
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().changeChannels(0)
        assertEquals("12", prefs.getString(Constants.PREF_CHANNEL_IDS, null))
        // Bringing the list back to the foreground must reload it for the new choice.
        controller.restart().start().resume()
        waitUntil { rows().map { it.text(R.id.txtEntryDetails) } == listOf("Jugendtreff") }

        val shownCounts = mutableSetOf<Int>()
        // Records the item count at every full data change after the list has switched to channel
        // 12.
        recycler.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { shownCounts += recycler.adapter!!.itemCount }
        })
        addAppointment(202, 12, "now+7h")
        inBackground { bean<SyncUsecase>().sync() }
        waitUntil { recycler.adapter!!.itemCount == 2 }
        // Gives any late emission of the old channel-11 query time to arrive before the counts are
        // checked.
        Thread.sleep(300)
        waitUntil { true }
        assertEquals(listOf("Neu 202", "Jugendtreff"), rows().map { it.text(R.id.txtEntryDetails) })
        // Every change seen must have had two rows; a three shows up if the channel-11 list was
        // emitted again.
        assertEquals("the old channels' list came back in between", setOf(2), shownCounts)

        // A channel list with a non-numeric part makes the load fail.
        prefs.edit().putString(Constants.PREF_CHANNEL_IDS, "12,x").commit()
        controller.pause().stop().restart().start().resume()
        val message = activity.findViewById<TextView>(R.id.txtMessage)
        waitUntil { message.visibility == View.VISIBLE }
        assertEquals("Ein Fehler ist aufgetreten", message.text.toString())
        // Tapping the message dismisses it.
        message.performClick()
        assertEquals(View.GONE, message.visibility)
    }
}
