/*
 * Builds a SyncUsecase for Koin in the same way as the calendar factory. Invoked with a
 * ParameterProvider, it reads the Koin context from the DSL Context it was created with and
 * resolves five dependencies by class: the API, the entry repository, the notification use case,
 * the preferences and the logger.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.network.MesstickerApi
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.usecases.NotificationUsecase
import de.zennetor.app.messticker.usecases.SyncUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

class SyncUsecaseFactory (private val receiver: Context): (ParameterProvider) -> SyncUsecase {
    override fun invoke(it: ParameterProvider): SyncUsecase {
        val koinContext = receiver.koinContext
        val api = koinContext.resolveInstance(MesstickerApi::class, EmptyParameters, BeanSearch(koinContext, MesstickerApi::class)) as MesstickerApi
        val entryRepo = koinContext.resolveInstance(EntryRepo::class, EmptyParameters, BeanSearch(koinContext, EntryRepo::class)) as EntryRepo
        val notificationUsecase = koinContext.resolveInstance(NotificationUsecase::class, EmptyParameters, BeanSearch(koinContext, NotificationUsecase::class)) as NotificationUsecase
        val preferences = koinContext.resolveInstance(Preferences::class, EmptyParameters, BeanSearch(koinContext, Preferences::class)) as Preferences
        val logger = koinContext.resolveInstance(Logger::class, EmptyParameters, BeanSearch(koinContext, Logger::class)) as Logger
        // Argument order must match the SyncUsecase constructor. The lookups run again on every
        // invoke, so the scope Koin gives each bean decides whether instances are shared between
        // use cases.
        return SyncUsecase(api, entryRepo, notificationUsecase, preferences, logger)
    }
}
