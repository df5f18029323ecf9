/*
 * Builds a CalendarEntryLoadingUsecase for Koin; the class is itself a function from
 * ParameterProvider to the use case, so an instance can serve as a definition body. On each call
 * it reads the Koin context from the DSL Context it wraps. It then resolves six dependencies by
 * class, casts each to its type and passes them to the constructor in a fixed order.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.repo.ParishRepo
import de.zennetor.app.messticker.usecases.CalendarEntryLoadingUsecase
import de.zennetor.app.messticker.usecases.NotificationUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

class CalendarEntryLoadingUsecaseFactory (private val receiver: Context): (ParameterProvider) -> CalendarEntryLoadingUsecase {
    override fun invoke(it: ParameterProvider): CalendarEntryLoadingUsecase {
        val koinContext = receiver.koinContext
        // Each lookup passes EmptyParameters, so no injection parameters reach the dependency; if
        // the resolved object is not of the expected type, the cast throws ClassCastException.
        val entryRepo = koinContext.resolveInstance(EntryRepo::class, EmptyParameters, BeanSearch(koinContext, EntryRepo::class)) as EntryRepo
        val channelRepo = koinContext.resolveInstance(ChannelRepo::class, EmptyParameters, BeanSearch(koinContext, ChannelRepo::class)) as ChannelRepo
        val parishRepo = koinContext.resolveInstance(ParishRepo::class, EmptyParameters, BeanSearch(koinContext, ParishRepo::class)) as ParishRepo
        val notificationUsecase = koinContext.resolveInstance(NotificationUsecase::class, EmptyParameters, BeanSearch(koinContext, NotificationUsecase::class)) as NotificationUsecase
        val preferences = koinContext.resolveInstance(Preferences::class, EmptyParameters, BeanSearch(koinContext, Preferences::class)) as Preferences
        val logger = koinContext.resolveInstance(Logger::class, EmptyParameters, BeanSearch(koinContext, Logger::class)) as Logger
        // Argument order must match the CalendarEntryLoadingUsecase constructor.
        return CalendarEntryLoadingUsecase(entryRepo, channelRepo, parishRepo, notificationUsecase, preferences, logger)
    }
}
