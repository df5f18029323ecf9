/*
 * Supplies Koin with a MesstickerApi built through MesstickerApi.create(false).
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.network.MesstickerApi

import org.koin.dsl.context.ParameterProvider

/** Creates the [MesstickerApi] instance. */
internal object MesstickerApiFactory : Function1<ParameterProvider, MesstickerApi> {

	/**
	 * Holds no state, and every invocation calls create anew.
	 */
	override fun invoke(params: ParameterProvider): MesstickerApi = MesstickerApi.create(false)
}
