/*
 * On a subscription change, new channels are synced first. Notifications are then removed for the
 * dropped channels and added for the new ones, and either step is skipped when its list is empty.
 */
package de.zennetor.app.messticker.usecases

class ChannelChangeUsecase (
        val notificationUsecase: NotificationUsecase,
        val syncUsecase: SyncUsecase
) {

    fun subscribedChannelsChanged(newChannelIds: List<Int>, removedChannelIds: List<Int>) {
        syncUsecase.syncNewChannels(newChannelIds)
        if (removedChannelIds.size > 0) {
            notificationUsecase.removeNotificationsForChannels(removedChannelIds)
        }
        if (newChannelIds.size > 0) {
            notificationUsecase.addNotificationsForChannels(newChannelIds)
        }
    }

}
