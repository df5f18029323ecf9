/*
 * Fetches a parish's details, its channel list and each channel's appointments and text messages
 * from MesstickerApi. It maps them to domain models, stores them in the repositories and saves the
 * parish id, colors and channel ids in preferences. loadChannelsFromNetwork runs these steps in
 * order inside one deferred Single, and each repository store is awaited with blockingGet before
 * the next step starts. Each channel's entries also go to NotificationUsecase for scheduling.
 * loadFakeDateFromNetwork keeps the same store-then-schedule order, but takes its entries from the
 * JSON in fakeApiResult and uses fixed parish and channel values.
 */
package de.zennetor.app.messticker.usecases

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.KotlinJsonAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.domain.Channel
import de.zennetor.app.messticker.domain.Parish
import de.zennetor.app.messticker.network.AppointmentNw
import de.zennetor.app.messticker.network.ChannelNw
import de.zennetor.app.messticker.network.MesstickerApi
import de.zennetor.app.messticker.network.MesstickerDateJsonAdapter
import de.zennetor.app.messticker.network.TextMessageNw
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.repo.ParishRepo
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import org.joda.time.DateTime

/**
 * Holds no mutable state of its own: everything it loads goes into the injected repositories and
 * preferences.
 */
class ChannelLoadingUsecase(
        val channelRepo: ChannelRepo,
        val entryRepo: EntryRepo,
        val parishRepo: ParishRepo,
        val api: MesstickerApi,
        val notificationUsecase: NotificationUsecase,
        val preferences: Preferences,
        val logger: Logger) {
    /**
     * Shared by the two internal mapping helpers; getFakeJson builds its own Mapper instead.
     */
    val mapper = Mapper()

    /**
     * Because of Single.defer, nothing is requested until subscription, and each new subscription
     * repeats every request and store. On success the Single emits true; an error in any request
     * or store ends it with that error.
     */
    fun loadChannelsFromNetwork(parishId: Int): Single<Boolean> {
        return Single.defer {
            // Only the first element of the parish details list is used, so an empty list makes
            // get(0) throw and the Single fails.
            api.getParishDetails(parishId)
                    .map { mapper.mapParishFromNwToParish(it.get(0)) }
                    .doOnSuccess { parishRepo.storeParishDetails(it).blockingGet() }
                    .doOnSuccess { preferences.edit()
                            .putString(Constants.PREF_PARISH_ID, "" + parishId)
                            .putString(Constants.PREF_PARISH_MAIN_COLOR, it.mainColor)
                            .putString(Constants.PREF_PARISH_ACCENT_COLOR, it.accentColor)
                            .commit() }
                    .flatMap {
                        // By this point the parish is stored and its preferences are committed. If
                        // the channel request fails, those writes remain.
                        api.getChannelList(parishId) // get all channels from network
                    }
                    .doOnSuccess{ logger.log("channels from network: " + it)}
            .map { mapChannelFromNetworkListToChannelList(it) }  // map from NW model to DomainModel
                    .doOnSuccess{ logger.log("mapped channels: " + it)}
            .doOnSuccess { channelRepo.storeChannelsForParish(it).blockingGet() }
                    .doOnSuccess{logger.log("channelMap stored...")}
            .flatMap { channels ->
                    var prefStringBuilder = ""
                    // The toList().blockingGet() below waits until every channel's entries are
                    // stored and scheduled, so PREF_CHANNEL_IDS is written only after all channels
                    // finish.
                    Flowable.fromIterable(channels)
                        .flatMap {
                            // Builds a trailing-comma list in channel order. For example, channels
                            // 3 and 7 give "3,7,", which the write below trims to "3,7".
                            prefStringBuilder += it.id.toString() + ","
                            // zipWith waits for both requests, and a failure in either fails the
                            // whole chain. Within one channel, the entries are stored, the
                            // notification channel is created and notifications are scheduled, in
                            // that order.
                            api.getAppointments(parishId, it.id) // get all appointments for the channel
                                    .zipWith(api.getTextMessages(parishId, it.id) // get all text messages for the channel
                                    , BiFunction { t1: List<AppointmentNw>, t2: List<TextMessageNw> ->
                                mapTextsAndAppointmentsToEntryList(t2, t1) // map all the network models to DomainModel / CalendarEntry
                            })
                                    .doOnSuccess {logger.log("number of entries: " + it.size) }
                                    .doOnSuccess { entryRepo.storeEntries(it).blockingGet() }
                                    .doOnSuccess { logger.log("entries stored...") }
                                    .doOnSuccess { notificationUsecase.createNotificationChannel() }
                                    .doOnSuccess { notificationUsecase.scheduleNotificationsForEntries(it) }
                                    .toFlowable() // but create a flowable for further iteration
                        }.toList().blockingGet()
                    // Reached only after every channel succeeds. With no channels, the builder is
                    // empty and PREF_CHANNEL_IDS is stored as "".
                    logger.log("flatMap done...")
                    // store the loaded channel ids as a comma separated list
                    preferences.edit()
                            .putString(Constants.PREF_CHANNEL_IDS, if (prefStringBuilder.isNotEmpty()) prefStringBuilder.substring(0, prefStringBuilder.length -1) else "" )
                            .commit()
                    // The result is always true: failures surface as errors, never as false.
                    Single.just(true) // final map to boolean, if everything went fine we should have channels
            }
        }
    }

    //      DEBUGGING !!
    fun loadFakeDateFromNetwork(): Single<Boolean> {
        // Deferred like the network path, so the stores and preference writes run again on every
        // subscription.
        return Single.defer {
            // Each entry is stored before the notification steps run, because those follow this
            // doOnSuccess in the chain.
            getFakeJson() // instead of getting data from network we deserialize some predefined data from json string
                    .doOnSuccess { entries ->
                        val date = DateTime.now()
                        // Parish id 666 must match the channel's parish and PREF_PARISH_ID below.
                        parishRepo.storeParishDetails(Parish(666, "Münster", "Alle gemeinden des bezirks Münster", "333333", "663333", "",  "",  "", date))
                                .blockingGet()
                        // Both channel timestamps are taken at call time, just after the parish's
                        // date.
                        val date1 = DateTime.now()
                        val date2 = DateTime.now()
                        // Channel id 1 matches every trm_kanalid in fakeApiResult and
                        // PREF_CHANNEL_IDS below.
                        channelRepo.storeChannelsForParish(
                                    listOf(Channel(
                                            1,
                                            666,
                                            "Kreuzkirche",
                                            true,
                                            "ff9966",
                                            "000000",
                                            "NORMAL",
                                            "NORMAL",
                                            date1,
                                            date2
                                    ))).blockingGet()
                        // The !! makes a null entry list throw here, which fails the Single before
                        // anything is stored in entryRepo.
                        logger.log("number of entries: " + entries!!.size)
                        entryRepo.storeEntries(entries).blockingGet()
                        logger.log("entries stored...")
                    }
                    .toFlowable().first(listOf())
            .doOnSuccess{ notificationUsecase.createNotificationChannel() }
            .doOnSuccess{ entries ->notificationUsecase.scheduleNotificationsForEntries(entries!!)} // for the demo we just use the fakes to provide demo notifications
            .blockingGet()
            // The blockingGet above has returned, so storing and notification scheduling are
            // complete before preferences are written.
            logger.log("flatMap done...")
            // Fixed values: parish id "666" and channel id "1" match the parish and channel stored
            // above.
            preferences.edit()
                    .putString(Constants.PREF_PARISH_ID, "666")
                    .putString(Constants.PREF_PARISH_MAIN_COLOR, "666666")
                    .putString(Constants.PREF_PARISH_ACCENT_COLOR, "333333")
                    .putString(Constants.PREF_CHANNEL_IDS, "1")
                    .commit()
            // As in the network path, success always yields true.
            Single.just(true)
        }
    }

    /**
     * One Channel per ChannelNw, in the same order; an empty list maps to an empty list.
     */
    internal fun mapChannelFromNetworkListToChannelList(channelFromNwList: List<ChannelNw>): List<Channel> {
        return channelFromNwList.map { mapper.map(it) }
    }

    /**
     * Text messages come first, then appointments. For example, 2 texts and 3 appointments give 5
     * entries, with the first 2 from texts. The caller passes the zipped lists in swapped order
     * (t2, t1) to match these parameters.
     */
    internal fun mapTextsAndAppointmentsToEntryList(textMessages: List<TextMessageNw>, appointments: List<AppointmentNw>): List<CalendarEntry> {
        val entries = mutableListOf<CalendarEntry>()
        entries.addAll(textMessages.map { mapper.mapTextMessageFromNwToCalendarEntry(it) })
        entries.addAll(appointments.map { mapper.mapAppointmentFromNwToCalendarEntry(it) } )
        return entries
    }


    /**
     * A JSON array of four appointments, all with trm_kanalid "1", parsed as AppointmentNw objects
     * by getFakeJson.
     */
    val fakeApiResult = """[
   {
      "trm_id":"646",
      "trm_kanalid":"1",
      "trm_text":"Vorabendmesse\r\nvorher Beichtgelegenheit",
      "trm_start":"2018-03-15 21:36:00",
      "trm_ende":"2018-03-15 12:45:00",
      "trm_erinnerungszeit":"0",
      "trm_ab":"2018-02-14 19:30:00",
      "trm_ort":"",
      "trm_ortlink":"",
      "trm_teilnehmer":"",
      "trm_erstellt":"2018-01-28 18:07:03",
      "trm_modificationtime":"2018-01-28 18:07:03"
   },
   {
      "trm_id":"6347",
      "trm_kanalid":"1",
      "trm_text":"Vorabendmesse\r\nvorher Beichtgelegenheit",
      "trm_start":"2018-03-15 21:37:00",
      "trm_ende":"2018-03-15 12:45:00",
      "trm_erinnerungszeit":"0",
      "trm_ab":"2018-02-14 19:30:00",
      "trm_ort":"",
      "trm_ortlink":"",
      "trm_teilnehmer":"",
      "trm_erstellt":"2018-01-28 18:07:03",
      "trm_modificationtime":"2018-01-28 18:07:03"
   },
   {
      "trm_id":"64349",
      "trm_kanalid":"1",
      "trm_text":"Vorabendmesse\r\nvorher Beichtgelegenheit",
      "trm_start":"2018-03-15 21:38:00",
      "trm_ende":"2018-03-15 12:45:00",
      "trm_erinnerungszeit":"0",
      "trm_ab":"2018-02-14 19:30:00",
      "trm_ort":"",
      "trm_ortlink":"",
      "trm_teilnehmer":"",
      "trm_erstellt":"2018-01-28 18:07:03",
      "trm_modificationtime":"2018-01-28 18:07:03"
   },
   {
      "trm_id":"82966",
      "trm_kanalid":"1",
      "trm_text":"Vorabendmesse\r\nvorher Beichtgelegenheit",
      "trm_start":"2018-03-15 21:39:00",
      "trm_ende":"2018-03-15 12:45:00",
      "trm_erinnerungszeit":"0",
      "trm_ab":"2018-02-14 19:30:00",
      "trm_ort":"",
      "trm_ortlink":"",
      "trm_teilnehmer":"",
      "trm_erstellt":"2018-01-28 18:07:03",
      "trm_modificationtime":"2018-01-28 18:07:03"
   }
]"""

    /**
     * Parses fakeApiResult into a list of AppointmentNw and maps each one to a CalendarEntry.
     * MesstickerDateJsonAdapter is registered alongside KotlinJsonAdapterFactory.
     */
    internal fun getFakeJson(): Single<List<CalendarEntry>?> {
        val moshi = Moshi.Builder()
                .add(KotlinJsonAdapterFactory())
                .add(MesstickerDateJsonAdapter())
                .build()
        // A parameterized List<AppointmentNw> type is needed because the element type is erased at
        // runtime. Without it, Moshi could not pick the element adapter.
        val type = Types.newParameterizedType(List::class.java, AppointmentNw::class.java)
        val adapter: JsonAdapter<List<AppointmentNw>> = moshi.adapter(type)
        // fromJson returns a nullable result, so the mapping below uses ?. and r may be null.
        val result = adapter.fromJson(fakeApiResult)
        val mapper = Mapper()
        val r = result?.map {
            mapper.mapAppointmentFromNwToCalendarEntry(it) }
        return Single.just(r)
    }

}
