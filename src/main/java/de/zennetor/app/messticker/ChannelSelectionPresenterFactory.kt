/*
 * Builds a ChannelSelectionPresenter on demand from five collaborators pulled out of the Koin
 * context the factory holds. Nothing is looked up when the factory is created; each dependency is
 * resolved only when the factory is invoked.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.channelselection.ChannelSelectionPresenter
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.usecases.ChannelChangeUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences

import io.reactivex.Scheduler

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

class ChannelSelectionPresenterFactory(private val context: Context) : (ParameterProvider) -> ChannelSelectionPresenter {

    /**
     * The ParameterProvider is ignored. Each argument is resolved by its class, with an empty
     * parameter map and a search of every definition registered for that class. It is then cast,
     * so a bean of the wrong type throws ClassCastException. Arguments are positional and must
     * stay in the presenter constructor's order.
     */
    override fun invoke(it: ParameterProvider): ChannelSelectionPresenter =
        ChannelSelectionPresenter(context.koinContext.resolveInstance(ChannelRepo::class, { emptyMap<String, Any>() },
                { context.koinContext.beanRegistry.searchAll(ChannelRepo::class) }) as ChannelRepo,

            context.koinContext.resolveInstance(Preferences::class, { emptyMap<String, Any>() },
                { context.koinContext.beanRegistry.searchAll(Preferences::class) }) as Preferences,

            context.koinContext.resolveInstance(Logger::class, { emptyMap<String, Any>() },
                { context.koinContext.beanRegistry.searchAll(Logger::class) }) as Logger,

            context.koinContext.resolveInstance(ChannelChangeUsecase::class, { emptyMap<String, Any>() },
                { context.koinContext.beanRegistry.searchAll(ChannelChangeUsecase::class) }) as ChannelChangeUsecase,

            context.koinContext.resolveInstance(Scheduler::class, { emptyMap<String, Any>() },
                { context.koinContext.beanRegistry.searchAll(Scheduler::class) }) as Scheduler )

}
