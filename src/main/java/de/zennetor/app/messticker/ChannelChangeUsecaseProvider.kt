package de.zennetor.app.messticker

import de.zennetor.app.messticker.usecases.ChannelChangeUsecase
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

/**
 * Provider for ChannelChangeUsecase instances, resolving its dependencies from the given Koin context.
 */
internal class ChannelChangeUsecaseProvider(private val context: Context) : ((ParameterProvider) -> ChannelChangeUsecase) {
    /**
     * Creates a new instance.
     */
    override fun invoke(it: ParameterProvider): ChannelChangeUsecase = ChannelChangeUsecase(
        notificationUsecase = context.get(),
        syncUsecase = context.get()
    )
}
