/*
 * Room access to stored parish rows: observe one parish by id, clear the table, or insert a
 * parish.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import io.reactivex.Flowable

@Dao
interface ParishDao {
    @Query("SELECT * FROM parish WHERE id = :parishId")
    fun getParishDetails(parishId: Int): Flowable<ParishDb>

    @Query("DELETE FROM parish")
    fun deleteAll()

    /**
     * REPLACE overwrites an existing row with the same id, so storing a parish again updates it
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeParish(parish: ParishDb)
}
