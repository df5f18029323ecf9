/*
 * Gives Koin an AndroidPreferences as the Preferences implementation, built from the application
 * context of AppModuleInit's app.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.utils.AndroidPreferences
import de.zennetor.app.messticker.utils.Preferences

import org.koin.dsl.context.ParameterProvider

/** Creates the [Preferences] backed by the application context. */
internal class PreferencesFactory(private val definition: AppModuleInit) : Function1<ParameterProvider, Preferences> {
	/**
	 * A new AndroidPreferences is built on every invocation.
	 */
	override fun invoke(params: ParameterProvider): Preferences = AndroidPreferences(definition.app.applicationContext)
}
