package de.zennetor.app.messticker

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import de.zennetor.app.messticker.calendarlist.CalendarListActivity
import de.zennetor.app.messticker.channelselection.ChannelSelectionDialogFragment
import de.zennetor.app.messticker.parishselection.ParishSelectionActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream
import java.time.Duration

/**
 * The README's start command, not part of the test run: the app from the manifest, then the
 * launcher activity, as a user would use them against the API stand-in. A new user logs in with
 * the sample parish's code 1234 and keeps its channels. Each screen is drawn to target/screen-*.png
 * and its visible texts are printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        var screen: Activity = Robolectric.buildActivity(CalendarListActivity::class.java).setup().get()
        val toParishSelection = shadowOf(screen).nextStartedActivity
        if (toParishSelection != null) {
            val selection = Robolectric.buildActivity(ParishSelectionActivity::class.java, toParishSelection).setup().get()
            show(selection, "parish-selection")
            selection.findViewById<EditText>(R.id.txtParishNumber).setText("1234")
            selection.findViewById<Button>(R.id.btnLogin).performClick()
            val dialog = { selection.supportFragmentManager.findFragmentByTag("channelSelectionDialog") as ChannelSelectionDialogFragment? }
            waitUntil { dialog()?.adapter?.itemCount ?: 0 > 0 }
            dialog()!!.btnDone.performClick()
            waitUntil { shadowOf(selection).peekNextStartedActivity() != null }
            screen = Robolectric.buildActivity(CalendarListActivity::class.java, shadowOf(selection).nextStartedActivity).setup().get()
        }
        waitUntil { screen.findViewById<RecyclerView>(R.id.recyclerEntries).adapter!!.itemCount > 0 }
        // Picasso hands the loaded image over after a delay on its own thread, timed by the paused clock.
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); screen.findViewById<ImageView>(R.id.imgParish).drawable != null }
        show(screen, "calendar-list")
    }

    private fun show(activity: Activity, name: String) {
        waitUntil { true }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        FileOutputStream("target/screen-$name.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name (target/screen-$name.png)")
        printTexts(decor)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text.toString().replace("\n", " / "))
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
