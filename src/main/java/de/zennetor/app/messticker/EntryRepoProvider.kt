package de.zennetor.app.messticker

import de.zennetor.app.messticker.repo.DbBackedEntryRepo
import de.zennetor.app.messticker.repo.EntryRepo
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

/**
 * Provider for EntryRepo instances, resolving its dependencies from the given Koin context.
 */
internal class EntryRepoProvider(private val context: Context) : ((ParameterProvider) -> EntryRepo) {
    /**
     * Creates a new instance.
     */
    override fun invoke(it: ParameterProvider): EntryRepo = DbBackedEntryRepo(
        dao = context.get(),
        logger = context.get()
    )
}
