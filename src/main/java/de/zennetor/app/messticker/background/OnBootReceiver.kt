/*
 * When boot completes, registers the app's job creator with the job manager and sets the
 * scheduled-jobs flag in preferences.
 */
package de.zennetor.app.messticker.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.evernote.android.job.JobManager
import de.zennetor.app.messticker.Constants
import de.zennetor.app.messticker.utils.AndroidPreferences

/**
 * sets up the job manager once the device has finished booting
 */
class OnBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.v("messticker", "on boot received: " + intent)
        // Other broadcast actions return early and leave both the job manager and the flag
        // untouched.
        if (intent.action != "android.intent.action.BOOT_COMPLETED") {
            return
        }

        JobManager.create(context).addJobCreator(MesstickerJobCreator())

        AndroidPreferences(context).edit().putBoolean(Constants.PREF_JOB_SCHEDULED, true).commit()
    }
}
