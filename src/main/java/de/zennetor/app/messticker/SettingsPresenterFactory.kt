/*
 * Builds a SettingsPresenter for Koin's definition DSL. On each call it looks up seven
 * dependencies in the captured Koin context: the channel, parish and entry repos, the notification
 * use case, preferences, logger and scheduler. It then passes them positionally to the presenter's
 * constructor, using the same lookup pattern as the detail presenter factory.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.repo.ParishRepo
import de.zennetor.app.messticker.settings.SettingsPresenter
import de.zennetor.app.messticker.usecases.NotificationUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences

import io.reactivex.Scheduler

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

/** Resolves the presenter's dependencies from Koin and creates a [SettingsPresenter]. */
internal class SettingsPresenterFactory(
		private val koinDsl: Context
) : Function1<ParameterProvider, SettingsPresenter> {

	/**
	 * Nothing is kept between calls, so each invocation resolves every dependency again, and
	 * whether instances are shared depends on how those beans are defined.
	 */
	override fun invoke(params: ParameterProvider): SettingsPresenter {
		// Every argument is resolved by its class with an empty parameter map and the bean
		// registry's searchAll candidates for that class. The as cast throws ClassCastException if
		// the bean found has another type.
		return SettingsPresenter(
				koinDsl.koinContext.resolveInstance(ChannelRepo::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(ChannelRepo::class) }) as ChannelRepo,
				koinDsl.koinContext.resolveInstance(ParishRepo::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(ParishRepo::class) }) as ParishRepo,
				koinDsl.koinContext.resolveInstance(EntryRepo::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(EntryRepo::class) }) as EntryRepo,
				koinDsl.koinContext.resolveInstance(NotificationUsecase::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(NotificationUsecase::class) }) as NotificationUsecase,
				koinDsl.koinContext.resolveInstance(Preferences::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(Preferences::class) }) as Preferences,
				koinDsl.koinContext.resolveInstance(Logger::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(Logger::class) }) as Logger,
				koinDsl.koinContext.resolveInstance(Scheduler::class, { emptyMap() }, { koinDsl.koinContext.beanRegistry.searchAll(Scheduler::class) }) as Scheduler
		)
	}
}
