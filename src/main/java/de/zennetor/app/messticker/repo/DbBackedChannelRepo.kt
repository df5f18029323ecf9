/*
 * Implements the channel contract on top of a database access object. It converts between the
 * domain Channel and the stored ChannelDb record by copying each field. Reads wrap the DAO's
 * Single and convert each emitted row. Writes and deletes run the DAO call lazily inside
 * Single.defer, so nothing touches the database until a caller subscribes.
 */
package de.zennetor.app.messticker.repo

import de.zennetor.app.messticker.data.ChannelDao
import de.zennetor.app.messticker.data.ChannelDb
import de.zennetor.app.messticker.domain.Channel
import io.reactivex.Single

class DbBackedChannelRepo(val dao: ChannelDao) : ChannelRepo {

    /**
     * Copies every field one to one; a field added to Channel or ChannelDb must be added here and
     * in mapChannelFromDbToChannel to survive a store and reload.
     */
    private fun mapChannelToChannelFromDb(channel: Channel): ChannelDb {
        return ChannelDb(
            id = channel.id,
            parishId = channel.parishId,
            name = channel.name,
            isSelected = channel.isSelected,
            color = channel.color,
            textColor = channel.textColor,
            textWeight = channel.textWeight,
            textStyle = channel.textStyle,
            created = channel.created,
            modified = channel.modified
        )
    }

    private fun mapChannelListToChannelFromDbList(channelList: List<Channel>): List<ChannelDb> {
        return channelList.map { mapChannelToChannelFromDb(it) }
    }

    private fun mapChannelFromDbToChannel(channelFromDb: ChannelDb): Channel {
        return Channel(
            id = channelFromDb.id,
            parishId = channelFromDb.parishId,
            name = channelFromDb.name,
            isSelected = channelFromDb.isSelected,
            color = channelFromDb.color,
            textColor = channelFromDb.textColor,
            textWeight = channelFromDb.textWeight,
            textStyle = channelFromDb.textStyle,
            created = channelFromDb.created,
            modified = channelFromDb.modified
        )
    }

    private fun mapChannelFromDbListToChannelList(channelFromDbList: List<ChannelDb>): List<Channel> {
        return channelFromDbList.map { mapChannelFromDbToChannel(it) }
    }

    /**
     * The conversion runs on the DAO Single's successful emission, so an empty row list becomes an
     * empty channel list, and a DAO error passes through unconverted.
     */
    override fun getAllChannelsForParish(parishId: Int): Single<List<Channel>> {
        val channelList = dao.getAllChannelsForParish(parishId).map {
            channelFromDbList -> mapChannelFromDbListToChannelList(channelFromDbList)
        }

        return channelList
    }

    /**
     * What happens when no row matches is decided by the DAO's Single; this method only converts a
     * row that was actually emitted.
     */
    override fun getChannelById(channelId: Int): Single<Channel> {
        val channel = dao.getChannelById(channelId).map {channelFromDb ->
            mapChannelFromDbToChannel(channelFromDb)
        }

        return channel
    }

    override fun storeChannelsForParish(channels: List<Channel>): Single<Boolean> {
        // defer postpones the blocking store until subscription and runs it on the subscribing
        // thread. Each subscription stores the list again, and an exception thrown by the DAO
        // becomes the Single's error instead of true.
        val result = Single.defer {
            storeChannelsForParishBlocking(channels)
            Single.just(true)
        }

        return result
    }

    /**
     * Blocking: maps the whole list first, then hands it to the DAO in one call, so nothing is
     * written if mapping throws.
     */
    private fun storeChannelsForParishBlocking(channels: List<Channel>) {
        val channelsFromDb = mapChannelListToChannelFromDbList(channels)
        dao.storeChannelsForParish(channelsFromDb)
    }

    override fun deleteAll(): Single<Boolean> {
        // Same lazy pattern as storeChannelsForParish: true is emitted only after dao.deleteAll
        // returns without throwing.
        return Single.defer {
            deleteAllBlocking()

            Single.just(true)
        }
    }

    private fun deleteAllBlocking() {
        dao.deleteAll()
    }
}
