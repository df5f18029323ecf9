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

/**
 * Builds a CalendarEntryLoadingUsecase by resolving each of its six dependencies from the Koin
 * context.
 */
class CalendarEntryLoadingUsecaseFactory (private val receiver: Context): (ParameterProvider) -> CalendarEntryLoadingUsecase {
    /**
     * The passed parameters in `it` are never read.
     */
    override fun invoke(it: ParameterProvider): CalendarEntryLoadingUsecase {
                   // From here on `receiver` is the KoinContext, shadowing the constructor
                   // property of the same name.
                   val receiver = receiver.koinContext
        // Each lookup is by class with no parameters; the `as` cast throws if another type comes
        // back.
        val entryRepo = receiver.resolveInstance(EntryRepo::class, EmptyParameters2, BeanSearch2(receiver, EntryRepo::class)) as EntryRepo;
        val channelRepo = receiver.resolveInstance(ChannelRepo::class, EmptyParameters2, BeanSearch2(receiver, ChannelRepo::class)) as ChannelRepo;
        val parishRepo = receiver.resolveInstance(ParishRepo::class, EmptyParameters2, BeanSearch2(receiver, ParishRepo::class)) as ParishRepo;
        val notificationUsecase = receiver.resolveInstance(NotificationUsecase::class, EmptyParameters2, BeanSearch2(receiver, NotificationUsecase::class)) as NotificationUsecase;
        val preferences = receiver.resolveInstance(Preferences::class, EmptyParameters2, BeanSearch2(receiver, Preferences::class)) as Preferences;
        val logger = receiver.resolveInstance(Logger::class, EmptyParameters2, BeanSearch2(receiver, Logger::class)) as Logger
        return CalendarEntryLoadingUsecase(entryRepo, channelRepo, parishRepo, notificationUsecase, preferences, logger)
    }
}
