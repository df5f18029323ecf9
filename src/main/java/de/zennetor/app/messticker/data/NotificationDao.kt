/*
 * Room queries that read or delete notification rows whose channelId appears in a given list of
 * channel ids.
 */
package de.zennetor.app.messticker.data

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query
import io.reactivex.Single

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notification WHERE channelId IN(:channelIds)")
    fun getAllNotificationsForChannelList(channelIds: List<Int>): Single<List<NotificationDb>>

    /**
     * Runs synchronously, unlike the Single query above, and returns the number of rows removed.
     */
    @Query("DELETE FROM notification WHERE channelId IN(:channelIds)")
    fun deleteAllNotificationsForChannelList(channelIds: List<Int>): Int
}
