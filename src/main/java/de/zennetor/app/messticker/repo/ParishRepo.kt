/*
 * Contract for reading one parish's details as a Flowable and for storing or deleting parishes as
 * Singles.
 */
package de.zennetor.app.messticker.repo

import de.zennetor.app.messticker.domain.Parish
import io.reactivex.Flowable
import io.reactivex.Single

interface ParishRepo {

    fun getParishDetails(parishId: Int): Flowable<Parish>

    fun storeParishDetails(parish: Parish): Single<Boolean>

    fun deleteAll(): Single<Boolean>
}
