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
internal class CalendarListPresenterDefinition(private val dslContext: Context) : Function1<ParameterProvider,de.zennetor.app.messticker.calendarlist.CalendarListPresenter> {
    /**
     * Each dependency is looked up by its class with no parameters. The usecase uses inline
     * lambdas, and the others use the NoParameters and BeanSearch objects. Each "as" cast throws
     * ClassCastException if the resolved instance has another type.
     */
    override fun invoke(it: ParameterProvider) = CalendarListPresenter(usecase = dslContext .let{ usecaseCxt -> val usecaseParameters = { emptyMap<String,Any>() }; val usecaseKoinContext = usecaseCxt.koinContext; val usecaseClass = CalendarEntryLoadingUsecase::class; usecaseKoinContext.resolveInstance(usecaseClass, usecaseParameters, { usecaseKoinContext.beanRegistry.searchAll(usecaseClass) }) as de.zennetor.app.messticker.usecases.CalendarEntryLoadingUsecase },prefs = dslContext .let{ preferencesCxt -> val preferencesKoinContext = preferencesCxt.koinContext; val preferencesClass = Preferences::class; preferencesKoinContext.resolveInstance(preferencesClass, NoParameters1, BeanSearch1(preferencesKoinContext, preferencesClass)) as de.zennetor.app.messticker.utils.Preferences },logger = dslContext .let{ loggerCxt -> val loggerKoinContext = loggerCxt.koinContext; val loggerClass = Logger::class; loggerKoinContext.resolveInstance(loggerClass, NoParameters2, BeanSearch2(loggerKoinContext, loggerClass)) as de.zennetor.app.messticker.utils.Logger },mainScheduler = dslContext .let{ schedulerProviderCxt -> val schedulerProviderKoinContext = schedulerProviderCxt.koinContext; val schedulerProviderClass = Scheduler::class; schedulerProviderKoinContext.resolveInstance(schedulerProviderClass, NoParameters3, BeanSearch3(schedulerProviderKoinContext, schedulerProviderClass)) as io.reactivex.Scheduler })
}
