/*
 * Room data-access interface for the channel table. It writes channel lists, clears the table, and
 * reads one channel by id or all channels of a parish as RxJava Single results.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import io.reactivex.Single

@Dao
interface ChannelDao {

    /**
     * With REPLACE, a channel whose id already exists overwrites the stored row instead of failing
     * the whole insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun storeChannelsForParish(channels: List<ChannelDb>)

    @Query("DELETE FROM channel")
    fun deleteAll()

    @Query("SELECT * FROM channel WHERE id = :id")
    fun getChannelById(id: Int): Single<ChannelDb>

    @Query("SELECT * FROM channel WHERE parishId = :parishId")
    fun getAllChannelsForParish(parishId: Int): Single<List<ChannelDb>>
}
