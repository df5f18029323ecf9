package de.zennetor.app.messticker.usecases

import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.network.MesstickerApi
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

class SyncUsecase(
    val api: MesstickerApi,
    val entryRepo: EntryRepo,
    val notificationUsecase: NotificationUsecase,
    val prefs: Preferences,
    val logger: Logger) {

    val mapper = Mapper()

    /**
     * Synchronizes the local offline data with the data from online.
     */
    fun sync() {
        logger.log("about to sync...")
        // A missing preference becomes an empty string, which splits to one empty element; its
        // toInt fails inside the defer, so the error goes to the logging error handler rather than
        // out of sync().
        val channelIdsString = prefs.getString(Constants.PREF_CHANNEL_IDS, null) ?: ""
        // This conversion runs outside the defer, so a stored non-numeric parish id throws
        // straight out of sync(). An unset id becomes -1 and is passed to the API as is.
        val parishId = prefs.getString(Constants.PREF_PARISH_ID, null)?.toInt() ?: -1

        val usecaseFlowable: Flowable<List<CalendarEntry>> = Flowable.defer {
            val channelIds: Flowable<List<Int>> = Flowable
                .just(channelIdsString.split(","))
                .map { channelIdStrings -> channelIdStrings.map { channelIdString -> channelIdString.toInt() } }

            syncChannels(channelIds, parishId)
        }

        subscribeToFlowable(usecaseFlowable)
    }

    /**
     * Synchronize new channels from given channel ids.
     */
    fun syncNewChannels(newChannelIds: List<Int>) {
        val parishId = prefs.getString(Constants.PREF_PARISH_ID, null)?.toInt() ?: -1
        val newChannelIdsFlowable: Flowable<List<Int>> = Flowable.just(newChannelIds)
        val usecaseFlowable = syncChannels(newChannelIdsFlowable, parishId)

        subscribeToFlowable(usecaseFlowable)
    }

    private fun subscribeToFlowable(flowable: Flowable<List<CalendarEntry>>) {
        // The result is only logged. The returned disposable is not kept, so a running sync cannot
        // be cancelled from here.
        flowable.subscribe({ entriesList ->
            logger.log(entriesList.toString())
        }, { e ->
            logger.logError("something went wrong; most likely a network problem", e)
        })
    }

    /**
     * Synchronizes the given channels with the data from online.
     *
     * @param channelIds ids of the channels to synchronize
     * @param parishId id of the parish to get the data from
     */
    private fun syncChannels(channelIds: Flowable<List<Int>>, parishId: Int): Flowable<List<CalendarEntry>> {
        // Entries are stored, and the store is waited for, before notifications are scheduled for
        // the same list. An error from either step ends the stream and is only logged.
        return channelIds
            .flatMap { channelIdsList ->
                Single.zip(
                    getAllAppointsmentsFromApi(parishId, channelIdsList),
                    getAllTextMessagesFromApi(parishId, channelIdsList),
                    BiFunction<List<CalendarEntry>, List<CalendarEntry>, List<CalendarEntry>> { appointments, textMessages ->
                        val ret = appointments.toMutableList()
                        // Appointments come first, then text messages. An error from either source
                        // fails the whole zip.
                        ret.addAll(textMessages)
                        ret
                    })
                    .toFlowable()
            }
            .doOnNext { entryList -> entryRepo.storeEntries(entryList).blockingGet() }
            .doOnNext { entryList -> notificationUsecase.scheduleNotificationsForEntries(entryList) }
    }

    private fun getAllAppointsmentsFromApi(parishId: Int, channelIds: List<Int>): Single<List<CalendarEntry>> {
        return entryRepo.getAllDeletedEntries(channelIds) // get ids of all entries which have to be omitted during sync because they were deleted before
            .map { entryList -> entryList.map { it.id } }

            .flatMap { idList ->
                Flowable.fromIterable(channelIds) // get entries for each channel one by one...
                    .flatMap { channelId -> api.getAppointments(parishId, channelId).toFlowable() }

                    // filter out all appointments, which have been deleted before in app
                    .map<List<CalendarEntry>> { nwEntries ->
                        val list = ArrayList<CalendarEntry>()
                        for (nwEntry in nwEntries) {
                            if (!idList.contains(nwEntry.id)) list.add(mapper.mapAppointmentFromNwToCalendarEntry(nwEntry))
                            else logger.log("filtering out appointment with id: ${nwEntry.id}")
                        }
                        list
                    }

                    // combine entries of all channels in one single list of entries
                    .reduce(ArrayList<CalendarEntry>(), { acc, entryListSingleChannel ->
                        acc.addAll(entryListSingleChannel)
                        // The flatMap above merges channels as their responses arrive, so the
                        // combined list need not follow the order of channelIds. An empty
                        // channelIds list yields an empty list from the seed.
                        acc
                    })
                    .map { it.toList() }
            }
    }

    private fun getAllTextMessagesFromApi(parishId: Int, channelIds: List<Int>): Single<List<CalendarEntry>> {
        // Unlike appointments, text messages are also skipped once notified, so the same message
        // is not shown twice.
        return entryRepo.getAllAlreadyNotifiedTextMessages(channelIds) // get all already notified text messages
            .flatMap { alreadyNotifiedMessages ->
                entryRepo.getAllDeletedEntries(channelIds)
                    .map { it.toMutableList().also { it.addAll(alreadyNotifiedMessages) } } // also add all already notified messages to all deleted entries in order to prevent showing up the same message twice
            }
            .map { entryList -> entryList.map { it.id } } // get ids of all entries which have to be omitted during sync because they were deleted or already notified before
            .flatMap { idList ->
                Flowable.fromIterable(channelIds) // get entries for each channel one by one...
                    .flatMap { channelId -> api.getTextMessages(parishId, channelId).toFlowable() }

                    // filter out all text messages, which have been deleted or notified before in app
                    .map<List<CalendarEntry>> { nwEntries ->
                        val list = ArrayList<CalendarEntry>()
                        for (nwEntry in nwEntries) {
                            if (!idList.contains(nwEntry.id)) list.add(mapper.mapTextMessageFromNwToCalendarEntry(nwEntry))
                            else logger.log("filtering out text message with id: ${nwEntry.id}")
                        }
                        list
                    }

                    // combine entries of all channels in one single list of entries
                    .reduce(ArrayList<CalendarEntry>(), { acc, entryListSingleChannel ->
                        acc.addAll(entryListSingleChannel)
                        acc
                    })
                    .map { it.toList() }
            }
    }
}
