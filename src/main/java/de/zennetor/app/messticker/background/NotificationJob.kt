/*
 * Schedules and runs one-shot exact jobs, using the Evernote android-job library, that turn a
 * stored entry into a notification. The companion builds a tag from channel, entry id and lead
 * hours, rejects targets more than a minute in the past, and schedules an exact job that carries
 * the entry id in its extras. Because setUpdateCurrent is set, scheduling again under the same tag
 * replaces the earlier request. When the job fires, onRunJob reads the id back and passes it to
 * the notification use case.
 */
package de.zennetor.app.messticker.background

import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.usecases.NotificationUsecase
import de.zennetor.app.messticker.utils.Logger
import org.joda.time.DateTime
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class NotificationJob : Job(), KoinComponent {

    companion object : KoinComponent {

        val TAG = "mt_notif_job_"

        val logger: Logger by inject()

        fun getNotificationNameForEntry(id: Int, channelId: Int, hoursToNotifyBefore: Int): String {
            // For example, id 7, channel 3 and 2 lead hours give "mt_notif_job_3_7_2", and
            // cancelJob takes a tag in this form.
            return "$TAG${channelId}_${id}_$hoursToNotifyBefore"
        }

        fun cancelJob(jobId: String) {
            JobManager.instance().cancelAllForTag(jobId)
        }

        fun scheduleSpecificNotificationJob(id: Int, channelId: Int, hoursToNotifyBefore: Int, pointInTime: DateTime) {
            val jobName = NotificationJob.getNotificationNameForEntry(id, channelId, hoursToNotifyBefore)
            // A target up to one minute in the past still passes and gets the 10 ms minimum delay
            // below.
            if (pointInTime.plusMinutes(1).isBeforeNow) {
                logger.log("rejecting job $jobName because the target timestamp $pointInTime is in the past")
                return
            }
            val extras = PersistableBundleCompat()
            extras.putInt(Constants.KEY_ENTRY_ID, id)
            var intendedDelay: Long = (pointInTime.millis - DateTime.now().millis)

            // one minute
            if (hoursToNotifyBefore == 0) {
                // With zero lead hours the computed delay is overridden, so the job fires one
                // minute from now whatever pointInTime is.
                intendedDelay = 60000L
            }

            if (intendedDelay < 10) {
                intendedDelay = 10
            }
            logger.log("scheduling notification $jobName to pop up in $intendedDelay - $pointInTime - ${DateTime.now()}")

            JobRequest
                    .Builder(jobName)
                    .setUpdateCurrent(true)
                    .addExtras(extras)
                    .setExact(intendedDelay)
                    .build()
                    .schedule()
        }
    }

    val logger: Logger by inject()

    val usecase: NotificationUsecase by inject()

    override fun onRunJob(params: Params): Result {
        logger.log("running notification job with params: $params")
        // If the extras have no id, the use case receives -1.
        usecase.createNotification(params.extras.getInt(Constants.KEY_ENTRY_ID, -1))
        return Result.SUCCESS
    }
}
