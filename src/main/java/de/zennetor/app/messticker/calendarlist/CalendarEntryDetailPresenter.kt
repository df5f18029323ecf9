/*
 * Loads one calendar entry by id, joins it with its channel and passes the pair to whichever view
 * is attached.
 */
package de.zennetor.app.messticker.calendarlist

import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.utils.Logger

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

class CalendarEntryDetailPresenter (val entryRepo: EntryRepo,
                                    val channelRepo: ChannelRepo,
                                    val logger: Logger,
                                    val mainScheduler: Scheduler ) {

    /**
     * Set by the caller; while null, loaded entries and error messages are dropped, though errors
     * are still logged.
     */
    var view: CalendarEntryDetailView?=null

    fun loadEntry(id: Int) {
        // The channel lookup starts only after the entry arrives, since it needs that entry's
        // channelId; both lookups run on the io scheduler and results come back on mainScheduler.
        entryRepo.getEntryById(id)
                .flatMap { entry -> channelRepo.getChannelById(entry.channelId).map{ channel -> CalendarEntryDetailView.ChannelEntryTuple(channel, entry) } }
                .subscribeOn(Schedulers.io())
                .observeOn(mainScheduler)
                .subscribe({
                    view?.showEntry(it)
                }, {
                    logger.logError("Problem while loading entry details", it)
                    view?.showError("Kann den Eintrag nicht laden")
                }

                )
    }
}
