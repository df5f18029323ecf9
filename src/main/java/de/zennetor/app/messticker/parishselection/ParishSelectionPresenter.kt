/*
 * Checks the entered parish code, loads its channels on an IO thread, and reports the outcome to
 * the view on mainScheduler. The view is nullable and reached only by safe calls, so UI updates
 * are skipped while it is unset.
 */
package de.zennetor.app.messticker.parishselection

import de.zennetor.app.messticker.usecases.ChannelLoadingUsecase
import de.zennetor.app.messticker.utils.Logger

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import kotlin.text.Regex

class ParishSelectionPresenter(val usecase: ChannelLoadingUsecase, val logger: Logger, val mainScheduler: Scheduler) {

    var view: ParishSelectionView? = null

    fun onLogin(parishNumber: String) {
        // matches needs the whole string to be 1 to 4 digits: "42" passes, while "", "4a" and
        // "12345" fail, so toInt below can't overflow.
        if(!parishNumber.matches(Regex("[0-9]{1,4}"))) {
            view?.showError("Geben Sie bitte einen gültigen Code für die Gemeinde ein")
        } else {
            view?.showProgress()
            loadData(parishNumber.toInt())
        }
    }


    fun loadData(parishNumber: Int) {
        // defer delays the usecase call until subscription, so it runs on the IO scheduler and not
        // on the caller's thread.
        Single.defer { usecase.loadChannelsFromNetwork(parishNumber) }
                .subscribeOn(Schedulers.io())
                .observeOn(mainScheduler)
                .subscribe({ channelMap ->
                    logger.log("channelMap: $channelMap")
                    // The loaded channel map is only logged; the view gets the parish number.
                    view?.showChannelListForParish(parishNumber)
                    view?.hideProgress()
                },
                        { throwable ->
                            logger.logError("API access went wrong", throwable)
                            view?.showError("Konnte Kanäle nicht holen")
                            view?.hideProgress()
                        })


    }

}
