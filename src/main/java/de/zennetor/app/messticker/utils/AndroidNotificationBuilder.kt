/*
 * Builds and posts Android notifications through a chained builder, together with a group summary
 * and the channels they use. A caller must call init first, because it reads the vibration
 * preference, picks the channel and creates the shared NotificationCompat.Builder that setId,
 * setWhen, setTitle and setContent then modify. Calling those setters before init fails on the
 * uninitialized lateinit field. build posts the summary, when one is needed, and then the single
 * notification, both under the same tag. createNotificationChannel registers one channel per Type
 * on Android O and later, and removeGroupNotificationIfNecessary clears everything once only the
 * summary is left.
 */
package de.zennetor.app.messticker.utils

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat

import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.R
import de.zennetor.app.messticker.calendarlist.CalendarListActivity

import org.joda.time.DateTime

class AndroidNotificationBuilder(val ctx: Context, val prefs: Preferences, val logger: Logger) :NotificationBuilder {
    companion object {
        /**
         * Fixed id under which the group summary is posted; notificationSummaryIsNecessary and
         * removeGroupNotificationIfNecessary find the summary among active notifications by this
         * id.
         */
        val ID_SUMMARY_NOTIFICATION = 275628651
        /**
         * Group key shared by every posted notification and the summary, and also used as the
         * summary's title.
         */
        val KEY_GROUP_NAME = "Messticker"
    }

    lateinit var notificationManager: NotificationManagerCompat
    /**
     * _tag and _id together identify the posted notification, so posting again with the same pair
     * replaces the earlier notification instead of adding one.
     */
    var _id: Int = 0
    var prefsVibrate = false
    var _tag: String = "messticker"

    lateinit var notificationBuilder: NotificationCompat.Builder

    override fun init(): NotificationBuilder {
        notificationManager = NotificationManagerCompat.from(ctx)
        // This must run before the builder is created below, because getChannelId reads
        // prefsVibrate; a missing preference means no vibration.
        prefsVibrate = prefs.getBoolean(Constants.PREF_CB_WITH_VIBRATION, false)
        val vibrateFlag = if (prefsVibrate) Notification.DEFAULT_VIBRATE else 0
        // From Android O on, sound is governed by the channel, so the default sound flag is only
        // added on older versions.
        val soundFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 0 else Notification.DEFAULT_SOUND
        // Vibration on selects channel MT_DEFAULT and off selects MT_WITH_AUDIO_ONLY;
        // setOnlyAlertOnce keeps re-posts of an already shown notification silent.
        notificationBuilder =
                NotificationCompat.Builder(ctx,getChannelId())
                        .setSmallIcon(R.drawable.ic_event_available_notification_white_24dp)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setGroup(KEY_GROUP_NAME)
                        .setDefaults(
                                vibrateFlag or soundFlag or Notification.DEFAULT_LIGHTS
                        )
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        return this
    }

    override fun setId(id: Int): NotificationBuilder {
        _id = id
        // The id doubles as the PendingIntent request code, so each entry gets its own intent
        // instead of sharing one.
        notificationBuilder.setContentIntent(preparePendingIntent(id))
        return this
    }

    override fun setTag(tag: String): NotificationBuilder {
        this._tag = tag
        return this
    }

    override fun setWhen(timestamp: DateTime): NotificationBuilder {
        notificationBuilder.setWhen(timestamp.millis)
        return this
    }

    override fun setTitle(title: String): NotificationBuilder {
        notificationBuilder.setContentTitle(title)
        return this
    }

    override fun setContent(text: String): NotificationBuilder {
        notificationBuilder.setContentText(text)
        return this
    }

    override fun build() {
        logger.log("building notifications")
        issueGroupNotification()
        issueSpecificNotification()
    }


    private fun preparePendingIntent(id: Int): PendingIntent {
        val intent = Intent(ctx, CalendarListActivity::class.java)
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code gets the
        // new extras, so KEY_ENTRY_ID stays current when an id is posted again.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra(Constants.KEY_ENTRY_ID, id)
        return PendingIntent.getActivity(ctx, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun issueSpecificNotification() {
        notificationManager.notify(_tag, _id, notificationBuilder.build())
    }

    private fun issueGroupNotification() {
        if (!notificationSummaryIsNecessary()) {
            return
        }
        // The summary uses the low-importance channel and no defaults, so it does not alert on its
        // own.
        val channelId = Type.getChannelIdForType(Type.WITHOUT_ANYTHING)
        val builder = NotificationCompat.Builder(ctx, channelId)
                .setContentTitle(KEY_GROUP_NAME)
                .setSmallIcon(R.drawable.ic_event_available_notification_white_24dp)
                .setGroupSummary(true)
                .setDefaults(0)
                .setGroup(KEY_GROUP_NAME)
        notificationManager.notify(_tag, ID_SUMMARY_NOTIFICATION, builder.build())
        logger.log("group notification issued")
    }

    /**
     * Returns true only on Android N or later and only when no active notification carries the
     * summary id. For example, active ids [5, 9] give true and [5, ID_SUMMARY_NOTIFICATION] give
     * false. A null activeNotifications array skips the loop and yields true.
     */
    private fun notificationSummaryIsNecessary(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false
        }
        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.activeNotifications?.forEach {
            if (it.id == ID_SUMMARY_NOTIFICATION) {
                return false
            }
        }
        return true
    }

    private fun getChannelId(): String {
        return if (prefsVibrate) Type.getChannelIdForType(Type.DEFAULT)
        else Type.getChannelIdForType(Type.WITH_AUDIO_ONLY)

    }

    override fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        createChannelsForOreoOrLater()
    }

    private fun createChannelsForOreoOrLater() {
        createChannelWithVibration()
        createChannelWithoutVibration()
        createChannelWithLowPriority()
    }

    private fun createChannelWithVibration() {
        createChannelWithType(Type.DEFAULT)
    }

    private fun createChannelWithoutVibration() {
        createChannelWithType(Type.WITH_AUDIO_ONLY)
    }

    private fun createChannelWithLowPriority() {
        createChannelWithType(Type.WITHOUT_ANYTHING)
    }

    /**
     * The channel id is MT_ plus the enum name, for example WITH_AUDIO_ONLY gives
     * MT_WITH_AUDIO_ONLY. Creating a channel with an existing id updates that channel instead of
     * adding a second one.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannelWithType(type: Type) {

        val channel = NotificationChannel(
                Type.getChannelIdForType(type),
                type.description,
                type.importance
        )
        channel.description = "Für Benachrichtigungen der Messticker App"
        channel.enableLights(true)
        channel.enableVibration(type.withVibration)
        channel.lightColor = Color.WHITE
        val notificationManager = ctx.getSystemService(
                Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Cancels all of the app's notifications only when exactly one is active and it is the
     * summary, meaning no grouped notification is left. With zero, two or more active
     * notifications, or a null array, nothing happens.
     */
    override fun removeGroupNotificationIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        logger.log("number of notification: ${notificationManager.activeNotifications?.size}")
        if (notificationManager.activeNotifications?.size == 1) {
            logger.log("id of notification: ${notificationManager.activeNotifications?.get(0)?.id} - $ID_SUMMARY_NOTIFICATION")
            if (notificationManager.activeNotifications?.get(0)?.id == ID_SUMMARY_NOTIFICATION) {
                logger.log("removing all notifications")
                notificationManager.cancelAll()
            }
        }
    }

    /**
     * Each constant describes one channel: whether it vibrates, its importance, and the
     * user-visible name passed to NotificationChannel.
     */
    enum class Type(val withVibration: Boolean, val importance: Int, val description: String) {
        DEFAULT(true, NotificationManager.IMPORTANCE_DEFAULT, "Mit Ton und Vibration"),
        WITH_AUDIO_ONLY(false, NotificationManager.IMPORTANCE_DEFAULT, "Mit Ton aber ohne Vibration"),
        WITHOUT_ANYTHING(false, NotificationManager.IMPORTANCE_LOW, "Ohne Ton und ohne Vibration");

        companion object {
            /**
             * The id is derived from the constant's name, so renaming a constant changes its
             * channel id.
             */
            fun getChannelIdForType(type: Type): String {
                return "MT_${type.name}"
            }
        }
    }
}
