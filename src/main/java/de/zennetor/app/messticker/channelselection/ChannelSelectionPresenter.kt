/*
 * Loads a parish's channels for the selection screen and saves the user's choice, turning it into
 * subscribe and unsubscribe lists for ChannelChangeUsecase. startLoadingChannels runs first
 * because it reads the previously stored channel ids that onSelectionIsDone later compares
 * against. Repository work runs on the io scheduler, and results reach the view on mainScheduler.
 */
package de.zennetor.app.messticker.channelselection

import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.domain.Channel
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.usecases.ChannelChangeUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class ChannelSelectionPresenter(
        val repo: ChannelRepo, val prefs: Preferences, val logger: Logger,
        val usecase: ChannelChangeUsecase, val mainScheduler: Scheduler
) {
    /**
     * Calls go through ?. so results arriving while no view is attached are dropped.
     */
    var view: ChannelSelectionView? = null
    var channels: List<Channel>? = null
    var parishId: Int = -1
    var previousChannelIds = mutableListOf<Int>()


    fun startLoadingChannels(parishId: Int) {
        val previousIds = prefs.getString(Constants.PREF_CHANNEL_IDS, null)
        // An empty stored value is skipped because splitting it would yield one blank entry that
        // toInt cannot parse.
        if (previousIds != null && previousIds != "") {
            previousIds.split(",")
                    .forEach {
                    // Ids are appended; the list is not cleared here.
                    previousChannelIds.add(it.toInt())
            }
        }

        this.parishId = parishId
        repo.getAllChannelsForParish(parishId)
                .subscribeOn(Schedulers.io())
                .observeOn(mainScheduler)
                .subscribe({ recList ->
                    channels = recList
                    view?.showChannels(recList)
                }, {
                    view?.showError("Kann Kanäle nicht laden")
                })


    }

    fun onSelectionIsDone(channels: List<Channel>?) {
        if (channels == null) return
        repo.storeChannelsForParish(channels)
                .doOnSuccess {
                    // Runs after storing succeeds and before the result reaches mainScheduler; an
                    // exception here goes to the error branch. Example: selected ids 3 and 7 give
                    // "3,7" once the trailing comma is cut.
                    var result = ""
                    val selectedIds = mutableListOf<Int>()

                    for (ch in channels.filter { it.isSelected }) {
                        result += ch.id.toString()+ ","
                        selectedIds.add(ch.id)
                    }
                    if (result.isNotEmpty())
                    result = result.substring(0,result.length-1)

                    prefs.edit().putString(Constants.PREF_CHANNEL_IDS, result)
                            .putBoolean(Constants.PREF_JOB_SCHEDULED, true)
                            .commit()

                    // Example: previous [1,3] and selected [3,7] give unsubscribed [1] and newly
                    // subscribed [7].
                    val unSubscribedChannels = previousChannelIds.minus(selectedIds)
                    val newSubscribedChannels = selectedIds.minus(previousChannelIds)

                    usecase.subscribedChannelsChanged(newSubscribedChannels, unSubscribedChannels)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(mainScheduler)
                .subscribe({
                    view?.switchToCalendarEntryList()

                }, { t ->
                    logger.logError("Cannot save changes", t)
                    view?.showError("Kann Die Änderungen nicht speichern")
                })


    }
}
