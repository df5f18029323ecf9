/*
 * Builds a live stream of calendar data for the selection stored in preferences. The channel id
 * list and the parish id are read once, when the stream is built. Entries for those channels are
 * paired with the parish's channel list, and that pair is joined with the parish details. The
 * result, with channels keyed by id, is re-emitted whenever the entries or the parish details
 * emit. Separately, the group notification can be cleared through the notification use case.
 */
package de.zennetor.app.messticker.usecases

import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.domain.Channel
import de.zennetor.app.messticker.domain.Parish
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.repo.ParishRepo
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction

class CalendarEntryLoadingUsecase(
    val entryRepo: EntryRepo,
    val channelRepo: ChannelRepo,
    val parishRepo: ParishRepo,
    val usecase: NotificationUsecase,
    val prefs: Preferences,
    val logger: Logger
) {

    /**
     * channelMap allows id-based lookup of the channel for each entry.
     */
    data class CalendarEntryLoadingResult(val entries: List<CalendarEntry>, val channelMap: Map<Int, Channel>, val parish: Parish)

    fun checkForAndRemoveGroupNotification() {
        logger.log("removing group notification")
        usecase.removeGroupNotificationIfNecessary()
    }

    fun doLoadCalendarEntries(): Flowable<CalendarEntryLoadingResult> {
        // A missing or blank value gives an empty list, and "3,7" gives [3, 7].
        val channelIdList = prefs.getString(Constants.PREF_CHANNEL_IDS, null)
            ?.takeIf { it.trim().isNotEmpty() }?.split(",")?.map { it.toInt() } ?: emptyList()

        // -1 stands for no stored parish and is passed to both repos unchanged.
        val parishId = prefs.getString(Constants.PREF_PARISH_ID, null)?.toInt() ?: -1

        // Nothing is emitted until entries, channels and parish details have each emitted at least
        // once. The channel Single contributes its single value to every later result.
        return Flowable.combineLatest(
            Flowable.combineLatest(
                entryRepo.getAllEntriesForChannels(channelIdList),
                channelRepo.getAllChannelsForParish(parishId).toFlowable(),
                BiFunction<List<CalendarEntry>, List<Channel>, Pair<List<CalendarEntry>, List<Channel>>> { entries, channels -> entries to channels }),
            parishRepo.getParishDetails(parishId),
            BiFunction<Pair<List<CalendarEntry>, List<Channel>>, Parish, CalendarEntryLoadingResult> { r, parish -> CalendarEntryLoadingResult(r.first, mapListOfChannelsToMapWithIdsAsKey(r.second), parish) }
        )
    }

    /**
     * With associateBy, the last channel wins if two share an id.
     */
    private fun mapListOfChannelsToMapWithIdsAsKey(channels: List<Channel>): Map<Int, Channel> {
        return channels.associateBy { it.id }
    }

}
