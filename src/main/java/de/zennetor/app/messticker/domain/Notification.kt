/*
 * Immutable record linking an entry and a channel to a Joda-Time timestamp.
 */
package de.zennetor.app.messticker.domain

import org.joda.time.DateTime

data class Notification(val id: Int, val entryId: Int, val channelId: Int, val timestamp:DateTime)
