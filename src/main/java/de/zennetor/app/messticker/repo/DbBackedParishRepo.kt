/*
 * Stores and reads a parish's details through a database access object, converting between the
 * domain Parish and the stored ParishDb by copying each field. Details are read as a Flowable, so
 * each emission from the DAO is converted as it arrives. Stores and deletes run lazily inside
 * Single.defer and emit true once the DAO call returns.
 */
package de.zennetor.app.messticker.repo

import de.zennetor.app.messticker.data.ParishDao
import de.zennetor.app.messticker.data.ParishDb
import de.zennetor.app.messticker.domain.Parish
import io.reactivex.Flowable
import io.reactivex.Single

class DbBackedParishRepo(private val dao: ParishDao) : ParishRepo {

    override fun getParishDetails(parishId: Int): Flowable<Parish> {
        // Converts each emitted row, so subscribers see new details for as long as the DAO's
        // Flowable keeps emitting for this id.
        val parishDb = dao.getParishDetails(parishId).map { parish -> mapParishFromDbToParish(parish) }
        return parishDb
    }

    override fun storeParishDetails(parish: Parish): Single<Boolean> {
        // Nothing is written until subscription; each subscription writes again, and a DAO
        // exception becomes the Single's error.
        val result = Single.defer {
            storeParishDetailsBlocking(parish)

            Single.just(true)
        }

        return result
    }

    /**
     * Public and blocking: unlike storeParishDetails, it writes immediately on the calling thread.
     */
    fun storeParishDetailsBlocking(parish: Parish) {
        dao.storeParish(mapParishToParishForDb(parish))
    }

    /**
     * Field-for-field copy; a field added to either type must be added here and in
     * mapParishFromDbToParish to survive a store and reload.
     */
    private fun mapParishToParishForDb(parish: Parish): ParishDb {
        return ParishDb(
            id = parish.id,
            name = parish.name,
            description = parish.description,
            mainColor = parish.mainColor,
            accentColor = parish.accentColor,
            website = parish.website,
            contact = parish.contact,
            email = parish.email,
            created = parish.created
        )
    }

    private fun mapParishFromDbToParish(parishDb: ParishDb): Parish {
        return Parish(
            id = parishDb.id,
            name = parishDb.name,
            description = parishDb.description,
            mainColor = parishDb.mainColor,
            accentColor = parishDb.accentColor,
            website = parishDb.website,
            contact = parishDb.contact,
            email = parishDb.email,
            created = parishDb.created
        )
    }

    override fun deleteAll(): Single<Boolean> {
        return Single.defer {
            deleteAllBlocking()

            Single.just(true)
        }
    }

    private fun deleteAllBlocking() {
        dao.deleteAll()
    }
}
