package de.zennetor.app.messticker

import de.zennetor.app.messticker.calendarlist.CalendarListPresenter
import de.zennetor.app.messticker.usecases.CalendarEntryLoadingUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences
import io.reactivex.Scheduler
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

/**
 * Builds a new CalendarListPresenter on every invoke from the beans in dslContext. The
 * ParameterProvider argument is never read.
 */
internal class CalendarListPresenterDefinition(private val dslContext: Context) : Function1<ParameterProvider, CalendarListPresenter> {
    /**
     * Each dependency is looked up by its class with no parameters. The usecase uses inline
     * lambdas, and the others use the EmptyParameters and BeanSearch objects. Each "as" cast throws
     * ClassCastException if the resolved instance has another type.
     */
    override fun invoke(it: ParameterProvider) = CalendarListPresenter(
            usecase = dslContext.koinContext.resolveInstance(CalendarEntryLoadingUsecase::class, { emptyMap<String, Any>() }, { dslContext.koinContext.beanRegistry.searchAll(CalendarEntryLoadingUsecase::class) }) as CalendarEntryLoadingUsecase,
            prefs = dslContext.koinContext.resolveInstance(Preferences::class, EmptyParameters, BeanSearch(dslContext.koinContext, Preferences::class)) as Preferences,
            logger = dslContext.koinContext.resolveInstance(Logger::class, EmptyParameters, BeanSearch(dslContext.koinContext, Logger::class)) as Logger,
            mainScheduler = dslContext.koinContext.resolveInstance(Scheduler::class, EmptyParameters, BeanSearch(dslContext.koinContext, Scheduler::class)) as Scheduler)
}
