/*
 * Contract for loading channels by parish or id, storing a parish's channel list and deleting all
 * channels, each as an RxJava Single.
 */
package de.zennetor.app.messticker.repo

import de.zennetor.app.messticker.domain.Channel
import io.reactivex.Single

interface ChannelRepo {

    fun getAllChannelsForParish(parishId: Int): Single<List<Channel>>

    fun getChannelById(channelId: Int): Single<Channel>

    fun storeChannelsForParish(channels: List<Channel>): Single<Boolean>

    fun deleteAll(): Single<Boolean>
}
