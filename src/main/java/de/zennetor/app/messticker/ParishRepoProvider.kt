package de.zennetor.app.messticker

import de.zennetor.app.messticker.repo.DbBackedParishRepo
import de.zennetor.app.messticker.repo.ParishRepo
import org.koin.dsl.context.Context
import org.koin.dsl.context.ParameterProvider

/**
 * Provider for ParishRepo instances, resolving its dependencies from the given Koin context.
 */
internal class ParishRepoProvider(private val context: Context) : ((ParameterProvider) -> ParishRepo) {
    /**
     * Creates a new instance.
     */
    override fun invoke(it: ParameterProvider): ParishRepo = DbBackedParishRepo(
        dao = context.get()
    )
}
