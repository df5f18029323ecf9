/*
 * Builds a ParishSelectionPresenter on demand, resolving its three collaborators from the held
 * Koin context only when invoked.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.parishselection.ParishSelectionPresenter
import de.zennetor.app.messticker.usecases.ChannelLoadingUsecase
import de.zennetor.app.messticker.utils.Logger

import io.reactivex.Scheduler

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

class ParishSelectionPresenterFactory(private val context: Context) : (ParameterProvider) -> ParishSelectionPresenter {

    /**
     * The ParameterProvider goes unused. Each dependency is resolved by class with empty
     * parameters and cast in constructor order, so a wrongly typed bean throws ClassCastException.
     */
    override fun invoke(it: ParameterProvider): ParishSelectionPresenter =
        ParishSelectionPresenter(context.koinContext.resolveInstance(ChannelLoadingUsecase::class, { emptyMap<String, Any>() },
                { context.koinContext.beanRegistry.searchAll(ChannelLoadingUsecase::class) }) as ChannelLoadingUsecase,

            context.koinContext.resolveInstance(Logger::class, { emptyMap<String, Any>() },
                { context.koinContext.beanRegistry.searchAll(Logger::class) }) as Logger,

            context.koinContext.resolveInstance(Scheduler::class, { emptyMap<String, Any>() },
                { context.koinContext.beanRegistry.searchAll(Scheduler::class) }) as Scheduler)

}
