/*
 * Schedules and runs a background sync through the android-job library. The companion builds job
 * requests under two tags, one recurring and one immediate, and each run calls SyncUsecase.sync().
 * Both request kinds share a builder with update-current set, so scheduling again under the same
 * tag replaces the pending request rather than adding another.
 */
package de.zennetor.app.messticker.background

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import de.zennetor.app.messticker.usecases.SyncUsecase
import de.zennetor.app.messticker.utils.Logger
import java.util.concurrent.TimeUnit
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class SyncJob : Job(), KoinComponent {

    /**
     * The logger is injected lazily on first use, so Koin must be started before either schedule
     * method is called.
     */
    companion object : KoinComponent {
        val TAG = "messticker_job"
        val TAG_IMMEDIATE = "messticker_job_immediate"

        val logger: Logger by inject()

        fun scheduleRecurringJob() {
            logger.log("****** ##### about to schedule sync job")
            // Runs every 30 minutes within a 5-minute flex window, only while a network is
            // connected; enforced requirements stop the job from running when they are unmet.
            val builder = createBuilderWithBaseFeaturesSet(TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(30), TimeUnit.MINUTES.toMillis(5))
                .setRequiresDeviceIdle(false)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
            scheduleJob(builder)
        }

        fun scheduleImmediateJob() {
            logger.log("****** ##### about to schedule job")
            val builder = createBuilderWithBaseFeaturesSet(TAG_IMMEDIATE).startNow()
            scheduleJob(builder)
        }

        private fun scheduleJob(builder: JobRequest.Builder) {
            builder.build().schedule()
        }

        private fun createBuilderWithBaseFeaturesSet(tag: String): JobRequest.Builder {
            return  JobRequest.Builder(tag).setUpdateCurrent(true)
        }
    }

    val logger: Logger by inject()
    val usecase: SyncUsecase by inject()

    /**
     * Reports SUCCESS whenever sync() returns without throwing.
     */
    override fun onRunJob(params: Params): Result {
        logger.log("running sync job with params: $params")

        usecase.sync()

        return Result.SUCCESS
    }
}
