/*
 * Drives the calendar list screen. init applies the stored parish colors, or sends the view to
 * parish selection when none are stored. startLoadingData loads entries on the io scheduler and
 * turns each result into a view state delivered on mainScheduler. checkForChangedState reloads
 * only when the stored channel ids differ from those the current state was built with.
 */
package de.zennetor.app.messticker.calendarlist

import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.domain.Parish
import de.zennetor.app.messticker.usecases.CalendarEntryLoadingUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences
import de.zennetor.app.messticker.utils.getColor
import de.zennetor.app.messticker.utils.getDarkerColor
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class CalendarListPresenter(val usecase : CalendarEntryLoadingUsecase,
                            val prefs : Preferences,
                            val logger: Logger,
                            val mainScheduler : Scheduler) {

    /**
     * Every call on the view uses ?., so while no view is attached those calls are silently
     * skipped.
     */
    var view : CalendarListView? = null
    /**
     * Starts with isLoading true, so checkForChangedState does nothing until the first successful
     * load replaces it.
     */
    var currState : CalendarListView.State = CalendarListView.State.LoadingState(emptyList(), emptyMap(), Parish.NULL_PARISH, "", true)

    var mainColor : Int = 0x00FFFFFF
    var accentColor : Int = 0x00333333
    var darkerAccentColor : Int = 0x00222222
    /**
     * Handle of the running load, kept so that a new load can cancel it first.
     */
    private var loading : Disposable? = null

    fun init(){

        val mainColorName = prefs.getString(Constants.PREF_PARISH_MAIN_COLOR, null)

        // A missing main color is treated as no parish chosen yet, so the colors keep their
        // defaults and the notification check is skipped.
        if(mainColorName==null){
            view?.switchToParishSelectionScreen()
            return
        }

        mainColor = mainColorName.getColor()

        accentColor = prefs.getString(Constants.PREF_PARISH_ACCENT_COLOR, "333333")!!.getColor()
        darkerAccentColor = accentColor.getDarkerColor()

        view?.setMainAndAccentColor(mainColor,accentColor, darkerAccentColor)

        usecase.checkForAndRemoveGroupNotification()

    }
    fun startLoadingData(){
        // The previous load's stream would keep overwriting the list with its old channels.
        loading?.dispose()

        // Deferred so doLoadCalendarEntries runs only at subscription time, which subscribeOn
        // places on the io scheduler. The channel ids are read with it, not when a state is emitted.
        loading = Flowable.defer {
            val channelIds = prefs.getString(Constants.PREF_CHANNEL_IDS, "") ?: ""
            usecase
                    .doLoadCalendarEntries()
                    .map {result ->
                        CalendarListView.State.DefaultState(
                                result.entries, result.channelMap, result.parish, channelIds, false)
                    }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(mainScheduler)
                .subscribe({state ->
                    currState = state
                    view?.showNewState(currState)
                },
                        {e ->
                            e.printStackTrace()
                            // The error state is shown but currState is not replaced, so
                            // checkForChangedState keeps comparing against the last successful
                            // state.
                            view?.showNewState(
                                    CalendarListView.State.ErrorState(
                                            emptyList(), emptyMap(), Parish.NULL_PARISH, "", false,"Exception must not be thrown")
                            )

                        })
    }

    fun checkForChangedState() {
        if(!currState.isLoading) {
            logger.log("not loading, so checking if new state must be fetched...")
            // Example: a state built with channel ids "a" while prefs now hold "b" falls through
            // and reloads; equal strings return without loading.
            if(currState.channels == prefs.getString(Constants.PREF_CHANNEL_IDS, "")) return
            logger.log("new state must be fetched; starting to reload data...")
            startLoadingData()
        }
    }

    /**
     * Notification clicks and list clicks both open the same popup for the entry id.
     */
    fun onNotificationClicked(entryId : Int) {

        view?.showEventPopup(entryId)
    }

    fun onEventClicked(entryId : Int) {
        view?.showEventPopup(entryId)

    }
}
