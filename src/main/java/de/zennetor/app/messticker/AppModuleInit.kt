package de.zennetor.app.messticker

import de.zennetor.app.messticker.calendarlist.CalendarEntryDetailPresenter
import de.zennetor.app.messticker.calendarlist.CalendarListPresenter
import de.zennetor.app.messticker.channelselection.ChannelSelectionPresenter
import de.zennetor.app.messticker.data.MesstickerDatabase
import de.zennetor.app.messticker.network.MesstickerApi
import de.zennetor.app.messticker.network.RemoteApi
import de.zennetor.app.messticker.parishselection.ParishSelectionPresenter
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.repo.ParishRepo
import de.zennetor.app.messticker.settings.SettingsPresenter
import de.zennetor.app.messticker.usecases.CalendarEntryLoadingUsecase
import de.zennetor.app.messticker.usecases.ChannelChangeUsecase
import de.zennetor.app.messticker.usecases.ChannelLoadingUsecase
import de.zennetor.app.messticker.usecases.NotificationUsecase
import de.zennetor.app.messticker.usecases.SyncUsecase
import de.zennetor.app.messticker.utils.AndroidLogger
import de.zennetor.app.messticker.utils.AndroidNotificationBuilder
import de.zennetor.app.messticker.utils.AndroidPreferences
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.NotificationBuilder
import de.zennetor.app.messticker.utils.Preferences

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.koin.dsl.context.Context

internal class AppModuleInit(private val app: MesstickerApp) : (Context) -> Unit {
    override fun invoke(receiver: Context) {
        // The database is opened once, when the module is built rather than on first lookup, and
        // every DAO bean below reads from that one instance; the !! makes a null result fail here
        // at startup.
        val db = MesstickerDatabase.getInstance(app.applicationContext)!!

        receiver.run {
            // Registered under a name, so consumers must ask with get(name = "MainScheduler"); an
            // unnamed get() for Scheduler does not resolve to it.
            bean<Scheduler>("MainScheduler") { AndroidSchedulers.mainThread() }
            bean<Logger> { AndroidLogger() }
            bean<Preferences> { AndroidPreferences(app.applicationContext) }
            bean<MesstickerApi> { RemoteApi.createClient() }
            factory<NotificationBuilder> { AndroidNotificationBuilder(app.applicationContext, get(), get()) }
            bean { db.channelDao }
            bean { db.entryDao }
            bean { db.parishDao }
            bean { db.notificationDao }
            bean { ChannelLoadingUsecase(get(), get(name = "MainScheduler")) }
            bean { CalendarEntryLoadingUsecase(get(), get(name = "MainScheduler")) }
            bean { SyncUsecase(get(), get()) }
            // Schedulers.single() is one shared worker thread, so work this usecase schedules on
            // it runs one task at a time.
            bean { NotificationUsecase(get(), get(), get(), get(), get(), get(name = "MainScheduler"), Schedulers.single()) }
            bean { ChannelChangeUsecase() }
            bean { ChannelRepo() }
            bean { EntryRepo() }
            bean { ParishRepo() }
            bean { ParishSelectionPresenter() }
            // A factory gives a new presenter on each lookup, unlike the other presenters, which
            // are kept as singletons.
            factory { ChannelSelectionPresenter() }
            bean { CalendarListPresenter() }
            bean { SettingsPresenter() }
            bean { CalendarEntryDetailPresenter() }
        }
    }
}
