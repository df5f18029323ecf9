/*
 * Displays a parish's calendar entries in a list and recolors the screen in the parish's colors,
 * acting as the view for an injected presenter. onCreate links the presenter to this activity,
 * builds the list adapter with a click listener that forwards entry ids to the presenter, and then
 * asks the presenter to start loading. The presenter reports back through showNewState,
 * setMainAndAccentColor, showEventPopup and switchToParishSelectionScreen. An entry id carried in
 * the launching intent, whether it arrives in onCreate or onNewIntent, is also passed to the
 * presenter. The notification button starts a sync on a background thread.
 */
package de.zennetor.app.messticker.calendarlist

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso

import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.R
import de.zennetor.app.messticker.network.MesstickerApi
import de.zennetor.app.messticker.parishselection.ParishSelectionActivity
import de.zennetor.app.messticker.settings.SettingsActivity
import de.zennetor.app.messticker.usecases.SyncUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.getColor
import de.zennetor.app.messticker.utils.getTextColorForToolbarColor


import kotlin.concurrent.thread

import org.koin.android.ext.android.inject

class CalendarListActivity : AppCompatActivity(), CalendarListView {

    /**
     * Null until onCreate assigns it, which is why showNewState reaches it through a safe call.
     */
    var adapter: CalendarEntryListAdapter? = null
    val usecase: SyncUsecase by inject()
    val presenter: CalendarListPresenter by inject()
    val logger: Logger by inject()

    var settingsMenuItem: MenuItem? = null
    /**
     * NotificationClickListener increments this on each button tap and passes it to
     * createNotification, which ignores the number.
     */
    var counter: Int = 0

    /**
     * These getters call findViewById on every access instead of caching the view, so they only
     * work after setContentView.
     */
    private val toolbar get() = findViewById<Toolbar>(R.id.toolbar)
    private val recyclerEntries get() = findViewById<RecyclerView>(R.id.recyclerEntries)
    private val btnCreateNotification get() = findViewById<View>(R.id.btnCreateNotification)
    private val txtMessage get() = findViewById<TextView>(R.id.txtMessage)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.log("onCreate()")

        setContentView(R.layout.screen_calendar_content)
        setSupportActionBar(toolbar)

        // The view must be set before init and startLoadingData so the presenter can call back
        // into this activity.
        presenter.view = this
        presenter.init()

        val listener = object : CalendarEntryListAdapter.EventClickListener {
            override fun onClickEvent(entryId: Int){
                logger.log("entry clicked: $entryId")
                presenter.onEventClicked(entryId)
            }
        }

        val newAdapter = CalendarEntryListAdapter(null, null, listener)
        newAdapter.setHasStableIds(true)
        adapter = newAdapter

        recyclerEntries.layoutManager = LinearLayoutManager(this)
        recyclerEntries.adapter = adapter

        // The button starts hidden, and nothing in this class makes it visible.
        btnCreateNotification.visibility = View.GONE
        btnCreateNotification.setOnClickListener(NotificationClickListener(this))

        presenter.startLoadingData()

        // This handles a launch from a notification, while taps that arrive while the activity
        // already exists come through onNewIntent.
        checkIfActivityWasCalledFromNotification(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logger.log("----------------- +++ ~~~ >>> onNewIntent()")

        if (intent != null) {
            checkIfActivityWasCalledFromNotification(intent)
        }
    }

    /**
     * -1 is the default when the extra is absent, so an intent carrying KEY_ENTRY_ID 42 makes the
     * presenter handle entry 42, while a plain launch does nothing.
     */
    private fun checkIfActivityWasCalledFromNotification(intent: Intent) {
        logger.log("id of notification in checkIfActivityWasCalledFromNotification(): " + intent.getIntExtra(Constants.KEY_ENTRY_ID, -1))
        val notificationId = intent.getIntExtra(Constants.KEY_ENTRY_ID, -1)

        if (notificationId != -1) {
            presenter.onNotificationClicked(notificationId)
        }
    }

    override fun onStart() {
        super.onStart()
        logger.log("checking for new state...")
        // Runs on every start, including the return from the settings screen, so changes made
        // there are picked up.
        presenter.checkForChangedState()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_settings, menu)
        this.settingsMenuItem = menu.findItem(R.id.menu_settings)
        // Skipped while loading because the parish colors are not known yet, and showNewState
        // recolors once data arrives.
        if (!presenter.currState.isLoading) recolorToolbarItemsDependingOnAccentColor(presenter.currState.parish.accentColor.getColor())
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.menu_settings -> {
                // User chose the "Settings" item, show the app settings UI...
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }

            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }

    override fun setMainAndAccentColor(mainColor: Int, accentColor: Int, darkAccentColor: Int) {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(accentColor))

        findViewById<ConstraintLayout>(R.id.containerCalendarEntryList).setBackgroundColor(mainColor)
        // statusBarColor exists only from API 21, and the flag is needed for the window to paint
        // the status bar itself.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = darkAccentColor
        }
    }

    override fun showNewState(state: CalendarListView.State) {
        logger.log("state.isLoading: ${state.isLoading}")
        logger.log("state.list: ${state.entryList}")
        // On error only the message is shown, and the previous list, texts and colors stay as they
        // were.
        if (state is CalendarListView.State.ErrorState) {
            showError("Ein Fehler ist aufgetreten")
            return
        }
        adapter?.submitListAndMap(entryList = state.entryList, channelMap = state.channelMap)
        findViewById<TextView>(R.id.txtParishHeadline).text = state.parish.name
        findViewById<TextView>(R.id.txtParishDescription).text = state.parish.description
        // Recoloring happens here as well as in onCreateOptionsMenu because the menu may be
        // inflated before or after the first state arrives.
        state.parish.accentColor.getColor().let { accentColor ->
            recolorToolbarItemsDependingOnAccentColor(accentColor)
            findViewById<View>(R.id.viewColoredLineAbove).setBackgroundColor(accentColor)
            findViewById<View>(R.id.viewColoredLineBelow).setBackgroundColor(accentColor)
        }

        Picasso.with(applicationContext)
            .load("${MesstickerApi.address("https://app.example")}/?m=api2&c=${state.parish.id}&l='b'")
            .into(findViewById<ImageView>(R.id.imgParish))
    }

    /**
     * Gets the title color from getTextColorForToolbarColor and applies it, using the black
     * settings icon for black text and the white one otherwise. The icon change is skipped while
     * settingsMenuItem is still null, and callers ignore the returned color.
     */
    private fun recolorToolbarItemsDependingOnAccentColor(accentColor: Int): Int =
        accentColor.getTextColorForToolbarColor().also { textColor ->
            toolbar.setTitleTextColor(textColor)
            if (textColor == Color.BLACK) {
                settingsMenuItem?.setIcon(R.drawable.ic_settings_black_24dp)
            } else {
                settingsMenuItem?.setIcon(R.drawable.ic_settings_white_24dp)
            }
        }

    override fun switchToParishSelectionScreen() {
        startActivity(Intent(this, ParishSelectionActivity::class.java))
        // finish takes this screen off the back stack, so Back does not return to the list.
        finish()
    }

    fun showError(message: String) {
        txtMessage.visibility = View.VISIBLE
        txtMessage.text = message
        // Tapping the message hides it, and a later error shows it again with the new text.
        txtMessage.setOnClickListener {
            txtMessage.visibility = View.GONE
        }
    }

    override fun showEventPopup(entryId: Int) {
        logger.log("starting dialogframent for entry: $entryId")
        CalendarEntryDetailFragment.newInstance(entryId).show(supportFragmentManager, "calendar_entry_details")
    }

    fun createNotification(number: Int) {
        // sync runs off the main thread, and its result or any failure is not reported back to the
        // screen.
        thread {
            usecase.sync()
        }
    }
}
