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
    /**
     * Parameters in `it` are ignored; every dependency comes only from the Koin context.
     */
    override fun invoke(it: ParameterProvider): SyncUsecase {
                      // Shadows the constructor's `receiver`, so the lookups below go through the
                      // KoinContext.
                      val receiver = receiver.koinContext
        // The resolve calls use the ...1 helpers, which behave like the ...2 ones.
        val api = receiver.resolveInstance(MesstickerApi::class, EmptyParameters1, BeanSearch1(receiver, MesstickerApi::class)) as MesstickerApi;
        val entryRepo = receiver.resolveInstance(EntryRepo::class, EmptyParameters1, BeanSearch1(receiver, EntryRepo::class)) as EntryRepo;
        val notificationUsecase = receiver.resolveInstance(NotificationUsecase::class, EmptyParameters1, BeanSearch1(receiver, NotificationUsecase::class)) as NotificationUsecase;
        val preferences = receiver.resolveInstance(Preferences::class, EmptyParameters1, BeanSearch1(receiver, Preferences::class)) as Preferences;
        val logger = receiver.resolveInstance(Logger::class, EmptyParameters1, BeanSearch1(receiver, Logger::class)) as Logger
        return SyncUsecase(api, entryRepo, notificationUsecase, preferences, logger)
    }
}
