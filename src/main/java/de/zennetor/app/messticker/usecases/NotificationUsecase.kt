/*
 * Schedules, cancels and shows reminders for calendar entries, reading entries from EntryRepo and
 * offsets from Preferences, and handing the actual work to NotificationJob and
 * NotificationBuilder. Scheduling goes from entry to type branch to one job per enabled offset.
 * Each job is named from the entry id, channel id and hour offset, so removal can rebuild the same
 * name. Appointments get jobs 1, 2 or 24 hours before their start. Text messages get a single job
 * at offset 0 counted from now and are then stored through withNotificationSetToDeleted. When a
 * job fires, createNotification(id) loads the entry and builds the visible notification.
 */
package de.zennetor.app.messticker.usecases

import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.background.NotificationJob
import de.zennetor.app.messticker.domain.CalendarEntry
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.NotificationBuilder
import de.zennetor.app.messticker.utils.Preferences

import io.reactivex.Single

import org.joda.time.DateTime

/**
 * Notification usecase
 *
 * @property repo
 * @property builder
 * @property prefs
 * @property logger
 * @constructor Create Notification usecase
 */
class NotificationUsecase (val repo : EntryRepo,
                           val builder: NotificationBuilder,
                           val prefs: Preferences,
                           val logger: Logger
    ) {

    val formatter = Constants.LOCALIZED_DATEFORMATTER_FOR_DISPLAY

    /**
     * Blocks the calling thread until the repository yields its first list; if the stream
     * completes without emitting, the empty default means nothing is scheduled.
     */
    fun addNotificationsForChannels(channelIds : List<Int>) {
        logger.log("about to add notifications for channels: $channelIds")
        val observable = repo.getAllEntriesForChannels(channelIds)
        observable.first(emptyList())
            .doOnSuccess { scheduleNotificationsForEntries(it) }
            .blockingGet()
    }

    /**
     * Cancels jobs for every entry of the given channels; like the add path, it blocks on the
     * first emitted list.
     */
    fun removeNotificationsForChannels(channelIds : List<Int>) {
        logger.log("about to remove notifications for channels: $channelIds")
        val observable = repo.getAllEntriesForChannels(channelIds)
        val scheduledEntries = observable.first(emptyList()).blockingGet()
        for (entry in scheduledEntries) {
            removeNotification(entry)
        }
    }

    private fun removeNotification(entry: CalendarEntry) {
        logger.log("removing notification for ${entry.id} - ${entry.channelId}")
        // Cancels the job names for offsets 1, 2 and 24, the three offsets appointments use,
        // whether or not each job was ever scheduled.
        this.removeSpecificNotification(entry, 1)
        this.removeSpecificNotification(entry, 2)
        this.removeSpecificNotification(entry, 24)
    }

    private fun removeSpecificNotification(entry: CalendarEntry, hoursToNotifyBefore: Int) {
        val jobId = NotificationJob.getNotificationNameForEntry(entry.id, entry.channelId, hoursToNotifyBefore)
        NotificationJob.cancelJob(jobId)
    }

    /**
     * Does not block: the entry is fetched when subscribed, the lambda resolves to the private
     * CalendarEntry overload, and a failed lookup is only logged.
     */
    fun createNotification(id: Int) {
        Single.defer { repo.getEntryById(id) }
            .subscribe(
                { createNotification(it) },
                { logger.logError("cannot get entry for id: $id", it) }
            )
    }

    fun scheduleNotificationsForEntries(entries : List<CalendarEntry>) {
        for (entry in entries) {
            scheduleNotificationForEntry(entry)
        }
    }

    private fun scheduleNotificationForEntry(entry: CalendarEntry) {
        when (entry.type) {
            CalendarEntry.Type.APPOINTMENT -> scheduleNotificationForAppointment(entry)
            CalendarEntry.Type.TEXT -> scheduleNotificationForTextMessage(entry)
        }
    }

    private fun scheduleNotificationForAppointment(entry: CalendarEntry) {
        scheduleOneHourWarningNotificationForEntry(entry)
        scheduleTwoHourWarningNotificationForEntry(entry)
        scheduleTwentyfourHourWarningNotificationForEntry(entry)
    }

    private fun scheduleNotificationForTextMessage(entry: CalendarEntry) {
        if (isTextMessageNotificationNeeded()) {
            scheduleImmediateNotificationForTextMessage(entry)
        }
    }

    /**
     * Text messages are announced if any of the three hour options is on; the `or` evaluates all
     * three preference reads.
     */
    private fun isTextMessageNotificationNeeded() : Boolean {
        return prefs.getBoolean(Constants.PREF_CB_ONE_HOUR, false) or
                prefs.getBoolean(Constants.PREF_CB_TWO_HOURS, false) or
                prefs.getBoolean(Constants.PREF_CB_24_HOURS, false)
    }

    /**
     * Returns the appointment's start, which may be null, or the current time for text messages.
     */
    private fun getTargetDateForEntry(entry: CalendarEntry): DateTime? {
        val targetDate = if (entry.type == CalendarEntry.Type.APPOINTMENT)
            entry.start else DateTime.now()
        return targetDate
    }

    private fun scheduleImmediateNotificationForTextMessage(entry: CalendarEntry) {
        scheduleTimespecificWarningNotificationForEntry(entry, 0)
        // The store result is only logged; a failure does not undo the job that was already
        // scheduled.
        repo.storeEntries(listOf(entry.withNotificationSetToDeleted()))
            .subscribe(
                { logger.log("notification has been successfully marked as deleted") },
                { logger.log("could not makr notification as deleted: ${entry.toString()}") }
            )
    }

    private fun scheduleOneHourWarningNotificationForEntry(entry : CalendarEntry) {
        if (prefs.getBoolean(Constants.PREF_CB_ONE_HOUR, false)) {
            scheduleTimespecificWarningNotificationForEntry(entry, 1)
        }
    }

    private fun scheduleTwoHourWarningNotificationForEntry(entry : CalendarEntry) {
        if (prefs.getBoolean(Constants.PREF_CB_TWO_HOURS, false)) {
            scheduleTimespecificWarningNotificationForEntry(entry, 2)
        }
    }

    private fun scheduleTwentyfourHourWarningNotificationForEntry(entry : CalendarEntry) {
        if (prefs.getBoolean(Constants.PREF_CB_24_HOURS, false)) {
            scheduleTimespecificWarningNotificationForEntry(entry, 24)
        }
    }

    /**
     * Example: a start of 18:00 with offset 2 schedules the job at 16:00, while a text message
     * with offset 0 targets now. A null start schedules nothing.
     */
    private fun scheduleTimespecificWarningNotificationForEntry(entry: CalendarEntry, hoursToNotifyBefore : Int) {

        val targetDate = this.getTargetDateForEntry(entry)
        if (targetDate != null) {
            NotificationJob.scheduleSpecificNotificationJob(
                entry.id,
                entry.channelId,
                hoursToNotifyBefore,
                targetDate.minusHours(hoursToNotifyBefore)
            )
        }
    }

    fun removeGroupNotificationIfNecessary() {
        builder.removeGroupNotificationIfNecessary()
    }

    fun createNotificationChannel() {
        builder.createNotificationChannel()
    }

    private fun createNotification(entry: CalendarEntry) {

        // Uses entry.id together with the fixed tag as the notification identity, and the entry's
        // own time as its when value.
        this.builder
            .init()
            .setTitle(this.getTitle(entry))
            .setContent(entry.text)
            .setId(entry.id)
            .setTag("messticker")
            .setWhen(this.getTimestamp(entry))
            .build()

        logger.log("notification is built")
    }

    private fun getTitle(entry: CalendarEntry): String {
        return when (entry.type) {
            CalendarEntry.Type.APPOINTMENT ->  "Termin: ${formatter.print(entry.start)}"
            CalendarEntry.Type.TEXT -> "Nachricht: ${formatter.print(entry.relevanceTimestamp)}"
        }
    }

    /**
     * Falls back to the current time when the chosen timestamp is null, so setWhen never receives
     * null.
     */
    private fun getTimestamp(entry: CalendarEntry): DateTime =
        when (entry.type) {
            CalendarEntry.Type.APPOINTMENT -> entry.start
            CalendarEntry.Type.TEXT -> entry.relevanceTimestamp
        } ?: DateTime.now()
}
