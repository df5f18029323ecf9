/*
 * Drives the settings screen through the attached view. Logoff is two steps: a click only asks the
 * view for confirmation, and the confirmation wipes data. On confirmation the channel, entry and
 * parish stores are cleared on the io scheduler, then the parish and channel preferences are
 * removed, and finally the view is sent back to parish selection on the main scheduler. The
 * presenter also opens channel selection for the stored parish. When notification time settings
 * change, it rebuilds notifications for the stored channel ids.
 */
package de.zennetor.app.messticker.settings

import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.repo.ParishRepo
import de.zennetor.app.messticker.usecases.NotificationUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.functions.Function3
import io.reactivex.schedulers.Schedulers

class SettingsPresenter (
        val channelRepo: ChannelRepo,
        val parishRepo: ParishRepo,
        val entryRepo: EntryRepo,
        val usecase: NotificationUsecase,
        val prefs: Preferences,
        val logger: Logger,
        val mainScheduler: Scheduler
) {
    /**
     * Set and cleared by the screen; every call goes through a null check, so events that arrive
     * while no view is attached are dropped.
     */
    var view: SettingsView? = null

    fun onLogoffClicked() {
        view?.askForLogoffConfirmation()
    }

    fun onLogoffConfirmed() {
        // combineLatest emits once all three delete Singles have succeeded. The combiner only logs
        // the flags and always returns true, so the preferences are cleared even if a repo reports
        // false. Any delete error skips the cleanup and reaches the error callback, which shows
        // the message.
        Flowable.combineLatest(
                channelRepo.deleteAll().toFlowable(),
                entryRepo.deleteAll().toFlowable(),
                parishRepo.deleteAll().toFlowable(),
                Function3 { channelsDeleted: Boolean, entriesDeleted: Boolean, parishesDeleted: Boolean ->
                    logger.log("channels deleted: $channelsDeleted")
                    logger.log("entries deleted: $entriesDeleted")
                    logger.log("parishes deleted: $parishesDeleted")
                    true
                }
        )
                .doOnNext {
                    // commit writes synchronously on the io thread, so the preferences are gone
                    // before switchToParishSelection runs on the main scheduler.
                    prefs.edit()
                            .remove(Constants.PREF_PARISH_ID)
                            .remove(Constants.PREF_CHANNEL_IDS)
                            .remove(Constants.PREF_PARISH_MAIN_COLOR)
                            .remove(Constants.PREF_PARISH_ACCENT_COLOR)
                            .commit()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(mainScheduler)
                .subscribe(
                        { view?.switchToParishSelection() },
                        { view?.showError("Kann Daten nicht löschen") },
                        {
                            logger.log("done with cleaning up before logging off")
                        }
                )
    }

    fun onStartChannelSelection() {
        // A missing preference yields -1 and the view is not told; a stored "12" opens selection
        // for parish 12. A non-numeric value makes toInt throw.
        val parishId = prefs.getString(Constants.PREF_PARISH_ID, null)?.toInt() ?: -1
        if (parishId != -1) {
            view?.showChannelSelection(parishId)
        }
    }

    fun onNotificationTimeSettingsChanged() {
        prefs.getString(Constants.PREF_CHANNEL_IDS, null)?.let { channelIds ->
            val channelIdList = channelIds.takeIf { it.trim().isNotEmpty() }?.split(",")?.map { it.toInt() }

            // A blank stored value gives a null list and nothing is rescheduled; "3,7" becomes [3,
            // 7].
            channelIdList?.let {
                // Removing before adding makes the new time settings replace the existing
                // notifications for these channels. Failures from either call are only logged.
                Single.defer {
                    Single.just(1)
                        .doOnSuccess {
                            usecase.removeNotificationsForChannels(channelIdList)
                            usecase.addNotificationsForChannels(channelIdList)
                        }
                        .subscribeOn(Schedulers.io())
                        .observeOn(mainScheduler)
                }.subscribe(
                    {
                        logger.log("Notification updated after settings change")
                    },
                    { e ->
                        logger.logError("Cannot update notifications", e)
                    })
            }
        }
    }
}
