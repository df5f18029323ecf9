/*
 * Callbacks the presenter uses to show channels or errors and move to calendar entries.
 */
package de.zennetor.app.messticker.channelselection

import de.zennetor.app.messticker.domain.Channel

interface ChannelSelectionView {


    fun showChannels(channels: List<Channel>)
    fun showError(message: String)
    fun switchToCalendarEntryList()
}
