/*
 * Checks the entry details popup of the calendar list. The popup can open from a tapped row, from
 * a launch intent carrying an entry id (as a reminder notification's tap intent does), or from a
 * new intent sent to a running list, and it closes when tapped. popupTexts waits until the entry
 * has loaded before reading the fields, so every assertion sees a filled popup; hidden fields read
 * as null. Each test logs in first, so entries 101, 102 and 301 are available.
 */
package de.zennetor.app.messticker

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import de.zennetor.app.messticker.calendarlist.CalendarEntryDetailFragment
import de.zennetor.app.messticker.calendarlist.CalendarListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class EntryPopupTest : AppTest() {
    @Before
    fun loggedIn() = login()

    /**
     * Without an id the list opens plainly; with one it gets the same extra a reminder
     * notification's tap intent carries.
     */
    private fun open(entryId: Int? = null): ActivityController<CalendarListActivity> {
        val intent = Intent(app, CalendarListActivity::class.java)
        entryId?.let { intent.putExtra(Constants.KEY_ENTRY_ID, it) }
        return Robolectric.buildActivity(CalendarListActivity::class.java, intent).setup()
    }

    private fun CalendarListActivity.popup() =
        supportFragmentManager.findFragmentByTag("calendar_entry_details") as CalendarEntryDetailFragment?

    /** The popup's texts by field, null for a hidden one, once the entry has arrived. */
    private fun CalendarListActivity.popupTexts(): Map<String, CharSequence?> {
        // An empty details text means the entry has not arrived yet.
        waitUntil { popup()?.view?.findViewById<TextView>(R.id.txtEntryDetails)?.text?.isNotEmpty() == true }
        val view = popup()!!.view!!
        return mapOf("channel" to R.id.txtEntryHeadline, "date" to R.id.txtEntryTypeAndTimestamp, "text" to R.id.txtEntryDetails,
            "location" to R.id.txtEntryLocation, "participants" to R.id.txtEntryParticipants)
            .mapValues { (_, id) -> view.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text else null } }
    }

    @Test
    fun tappingAnEntryOpensItsPopupAndTappingThePopupClosesIt() {
        val activity = open().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerEntries)
        waitUntil { recycler.adapter!!.itemCount == 4 }
        recycler.rowAt(0)
        // Clicks the row bound to item id 101 rather than a position, so the row order does not
        // matter.
        recycler.findViewHolderForItemId(101)!!.itemView.performClick()

        val texts = activity.popupTexts()
        assertEquals("Gottesdienste", texts["channel"].toString())
        assertEquals("Hochamt", texts["text"].toString())
        // A positive width shows the popup was laid out, not just attached.
        assertTrue(activity.popup()!!.view!!.findViewById<TextView>(R.id.txtEntryDetails).width > 0)
        assertEquals("Kirchenchor", texts["participants"].toString())
        assertTrue(texts["date"].toString().startsWith("Termin am "))
        // An entry with a location link shows its location as a Spanned whose single URLSpan
        // points at the link.
        val location = texts["location"] as Spanned
        assertEquals("Kirche am Markt", location.toString())
        assertEquals("https://maps.example/kirche", location.getSpans(0, location.length, URLSpan::class.java).single().url)

        // Tapping the popup's container dismisses it.
        activity.popup()!!.view!!.findViewById<View>(R.id.containerEntry).performClick()
        waitUntil { activity.popup() == null }
    }

    @Test
    fun aNotificationIntentOpensThePopupShowingOnlyTheFieldsTheEntryHas() {
        // Entry 102 has a location without a link, so it stays plain text, and it has no
        // participants, so that field is hidden.
        val plainLocation = open(102).get().popupTexts()
        assertEquals("Kapelle", plainLocation["location"].toString())
        assertFalse(plainLocation["location"] is Spanned)
        assertNull(plainLocation["participants"])

        val controller = open()
        // newIntent goes through the running activity's new-intent path instead of a fresh start.
        controller.newIntent(Intent(app, CalendarListActivity::class.java).putExtra(Constants.KEY_ENTRY_ID, 301))
        val textMessage = controller.get().popupTexts()
        assertEquals("Das Pfarrfest findet statt.", textMessage["text"].toString())
        assertNull(textMessage["date"])
        assertNull(textMessage["location"])

        // An unknown id still opens the popup, but the popup must stay empty; the sleep gives a
        // late result time to show up.
        val unknown = open(999).get()
        waitUntil { unknown.popup()?.view != null }
        Thread.sleep(300)
        waitUntil { true }
        assertEquals("", unknown.popup()!!.view!!.findViewById<TextView>(R.id.txtEntryDetails).text.toString())
    }
}
