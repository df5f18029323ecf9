/*
 * Turns a job tag from the android-job library into a job: both sync tags yield a new SyncJob, any
 * tag starting with the notification prefix yields a NotificationJob, and any other tag is logged
 * and gets null.
 */
package de.zennetor.app.messticker.background

import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import de.zennetor.app.messticker.utils.Logger
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class MesstickerJobCreator: JobCreator, KoinComponent {

  val logger: Logger by inject()

  override fun create(tag: String): Job? {
    logger.log("~~~~~~~~~~>>>> tag: $tag")

    return  when {
      tag.equals(SyncJob.TAG) -> {
        createJob()
      }
      tag.equals(SyncJob.TAG_IMMEDIATE) -> {
        createJob()
      }
      // Prefix match, so notification tags with any suffix appended still resolve here.
      tag.startsWith(NotificationJob.TAG) -> {
        createNotificationJob()
      }
      else -> {
        logNoMatchingTagFound(tag)
      }
    }
  }

  private fun createJob(): Job = SyncJob()
  private fun createNotificationJob(): Job{
    logger.log("~~>> creating notification job")
    return NotificationJob()
  }

  private fun logNoMatchingTagFound(tag: String): Job?{
    logger.log("~~~~~~~~~~~~ ############# no matching tag found for tag: $tag")
    // Null tells the library this creator cannot build a job for the tag.
    return null
  }

}
