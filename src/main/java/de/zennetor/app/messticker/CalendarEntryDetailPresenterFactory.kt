/*
 * Builds a CalendarEntryDetailPresenter for Koin's definition DSL. On each call it looks up four
 * dependencies (entry repo, channel repo, logger and scheduler) in the captured Koin context and
 * passes them positionally to the presenter's constructor.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.calendarlist.CalendarEntryDetailPresenter
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.utils.Logger

import io.reactivex.Scheduler

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

/** Resolves the presenter's dependencies from Koin and creates a [CalendarEntryDetailPresenter]. */
internal class CalendarEntryDetailPresenterFactory(
		private val koinDsl: Context
) : Function1<ParameterProvider, CalendarEntryDetailPresenter> {

	/**
	 * Nothing is cached here, so each invocation resolves every dependency again, and any sharing
	 * of instances follows the bean definitions.
	 */
	override fun invoke(params: ParameterProvider): CalendarEntryDetailPresenter {
		// Each lookup uses an empty parameter map and the registry's searchAll matches for its
		// class, and the as cast throws ClassCastException if the resolved bean has another type.
		return CalendarEntryDetailPresenter(
				koinDsl.koinContext.resolveInstance(EntryRepo::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(EntryRepo::class) }) as EntryRepo,
				koinDsl.koinContext.resolveInstance(ChannelRepo::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(ChannelRepo::class) }) as ChannelRepo,
				koinDsl.koinContext.resolveInstance(Logger::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(Logger::class) }) as Logger,
				koinDsl.koinContext.resolveInstance(Scheduler::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(Scheduler::class) }) as Scheduler
		)
	}
}
