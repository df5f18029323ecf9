/*
 * Chained contract for posting a notification: init and every setter return a NotificationBuilder
 * so calls chain, build returns nothing, and channel setup and summary removal are separate calls.
 */
package de.zennetor.app.messticker.utils

import org.joda.time.DateTime

interface NotificationBuilder {
    fun setTag(tag: String): NotificationBuilder
    fun setId(id: Int): NotificationBuilder
    fun setWhen(timestamp: DateTime): NotificationBuilder
    fun setTitle(title: String): NotificationBuilder
    fun setContent(text: String): NotificationBuilder
    fun build()
    fun init(): NotificationBuilder
    fun removeGroupNotificationIfNecessary()
    fun createNotificationChannel()


}
