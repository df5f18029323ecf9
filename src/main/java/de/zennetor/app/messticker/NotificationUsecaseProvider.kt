package de.zennetor.app.messticker

import de.zennetor.app.messticker.usecases.NotificationUsecase
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

/**
 * Provider for NotificationUsecase instances, resolving its dependencies from the given Koin context.
 */
internal class NotificationUsecaseProvider(private val context: Context) : ((ParameterProvider) -> NotificationUsecase) {
    /**
     * Creates a new instance.
     */
    override fun invoke(it: ParameterProvider): NotificationUsecase = NotificationUsecase(
        repo = context.get(),
        builder = context.get(),
        prefs = context.get(),
        logger = context.get()
    )
}
