/*
 * Builds the app's Koin dependency graph as a function applied to a Koin Context. The database is
 * opened once per invocation, and DAOs, repositories, use cases and presenters are declared around
 * it. Most definitions are singletons via bean, while NotificationBuilder and the channel
 * selection presenter use factory and give a new instance on each lookup.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.data.MesstickerDatabase
import de.zennetor.app.messticker.utils.AndroidNotificationBuilder
import de.zennetor.app.messticker.utils.NotificationBuilder

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

import org.koin.dsl.context.Context

internal class AppModuleInit(val app: MesstickerApp) : (Context) -> Unit {
    override fun invoke(receiver: Context) {
        // If getInstance returns null, the non-null assertion throws here, during module setup,
        // rather than at the first DAO lookup.
        val db = MesstickerDatabase.getInstance(app.applicationContext)!!

        receiver.run {
            // Registered under a name; the presenter factories ask for the Scheduler by type,
            // which finds it as the only Scheduler bean.
            bean<Scheduler>("MainScheduler") { AndroidSchedulers.mainThread() }
            bean(definition = LoggerFactory())
            bean(definition = PreferencesFactory(this@AppModuleInit))
            bean(definition = MesstickerApiFactory)
            // Each get() resolves one of the builder's dependencies by type from this same
            // context.
            factory<NotificationBuilder> { AndroidNotificationBuilder(app.applicationContext, get(), get()) }
            // Each DAO lambda captures the db value opened above, so all four DAOs come from one
            // database instance.
            bean { db.getChannelDao() }
            bean { db.getEntryDao() }
            bean { db.getParishDao() }
            bean { db.getNotificationDao() }
            bean(definition = ChannelLoadingUsecaseFactory(this))
            bean(definition = CalendarEntryLoadingUsecaseFactory(this))
            bean(definition = SyncUsecaseFactory(this))
            bean(definition = NotificationUsecaseProvider(this))
            bean(definition = ChannelChangeUsecaseProvider(this))
            bean(definition = ChannelRepoProvider(this))
            bean(definition = EntryRepoProvider(this))
            bean(definition = ParishRepoProvider(this))
            bean(definition = ParishSelectionPresenterFactory(this))
            factory(definition = ChannelSelectionPresenterFactory(this))
            bean(definition = CalendarListPresenterDefinition(this))
            bean(definition = SettingsPresenterFactory(this))
            bean(definition = CalendarEntryDetailPresenterFactory(this))
        }
    }
}
