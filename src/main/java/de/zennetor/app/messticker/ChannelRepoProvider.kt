package de.zennetor.app.messticker

import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.DbBackedChannelRepo
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

/**
 * Provider for ChannelRepo instances, resolving its dependencies from the given Koin context.
 */
internal class ChannelRepoProvider(private val context: Context) : ((ParameterProvider) -> ChannelRepo) {
    /**
     * Creates a new instance.
     */
    override fun invoke(it: ParameterProvider): ChannelRepo = DbBackedChannelRepo(
        dao = context.get()
    )
}
