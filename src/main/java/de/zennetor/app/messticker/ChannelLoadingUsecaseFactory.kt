/*
 * Assembles a ChannelLoadingUsecase by resolving seven collaborators from the Koin context one at
 * a time and passing them to its constructor. The class is itself a function from a
 * ParameterProvider to the usecase, so it can serve as a definition body, and the provider it
 * receives is never read.
 */
package de.zennetor.app.messticker

import de.zennetor.app.messticker.network.MesstickerApi
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.repo.ParishRepo
import de.zennetor.app.messticker.usecases.ChannelLoadingUsecase
import de.zennetor.app.messticker.usecases.NotificationUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences

import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

/** Builds a [ChannelLoadingUsecase] from the dependencies registered in Koin. */
internal class ChannelLoadingUsecaseFactory(private val receiver: Context) : (ParameterProvider) -> ChannelLoadingUsecase {
    override fun invoke(it: ParameterProvider): ChannelLoadingUsecase {
        // Every dependency below is resolved from this one koinContext, taken from the receiver.
        val koinContext = receiver.koinContext
        // The `as` cast is unchecked at compile time, so a resolved instance of another type
        // throws ClassCastException here.
        val channelRepo = koinContext.resolveInstance(ChannelRepo::class, EmptyParameters, BeanSearch(koinContext, ChannelRepo::class)) as ChannelRepo
        val entryRepo = koinContext.resolveInstance(EntryRepo::class, EmptyParameters, BeanSearch(koinContext, EntryRepo::class)) as EntryRepo
        // Instead of BeanSearch, this resolution searches the bean registry for all ParishRepo
        // definitions through an inline lambda.
        val parishRepo = koinContext.resolveInstance(ParishRepo::class, EmptyParameters, { koinContext.beanRegistry.searchAll(ParishRepo::class) }) as ParishRepo
        val api = koinContext.resolveInstance(MesstickerApi::class, { emptyMap<String, Any>() }, { koinContext.beanRegistry.searchAll(MesstickerApi::class) }) as MesstickerApi
        val usecase = koinContext.resolveInstance(NotificationUsecase::class, { emptyMap<String, Any>() }, BeanSearch(koinContext, NotificationUsecase::class)) as NotificationUsecase
        val preferences = koinContext.resolveInstance(Preferences::class, EmptyParameters, BeanSearch(koinContext, Preferences::class)) as Preferences
        val logger = koinContext.resolveInstance(Logger::class, EmptyParameters, BeanSearch(koinContext, Logger::class)) as Logger
        // Arguments are passed in the order of the ChannelLoadingUsecase constructor's parameter
        // list.
        return ChannelLoadingUsecase(channelRepo, entryRepo, parishRepo, api, usecase, preferences, logger)
    }
}
