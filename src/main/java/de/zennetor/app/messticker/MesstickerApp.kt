/*
 * Sets up process-wide services at app start: time-zone data, Koin dependency injection, a default
 * preference, the recurring background sync and a shared Picasso image loader. Order matters,
 * because the logger and prefs fields are injected lazily from Koin.
 */
package de.zennetor.app.messticker

import android.net.Uri
import android.support.multidex.MultiDexApplication

import com.evernote.android.job.JobManager
import com.jakewharton.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

import de.zennetor.app.messticker.background.MesstickerJobCreator
import de.zennetor.app.messticker.background.SyncJob
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.Preferences

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

import net.danlew.android.joda.JodaTimeAndroid

import org.koin.android.ext.android.inject
import org.koin.android.ext.android.startKoin
import org.koin.dsl.module.applicationContext
import org.koin.dsl.context.Context

class MesstickerApp: MultiDexApplication() {

    val logger: Logger by inject()
    val prefs: Preferences by inject()
    /**
     * Bound to this application and passed to startKoin in onCreate.
     */
    val appModule: () -> Context = applicationContext(AppModuleInit(this))

    override fun onCreate() {
        super.onCreate()
        JodaTimeAndroid.init(this)
        // Must run before preparePrefs and preparePicasso, which first read prefs and logger.
        startKoin(this, listOf(appModule))

        preparePrefs()

        JobManager.create(this).addJobCreator(MesstickerJobCreator())
        SyncJob.scheduleRecurringJob()

        preparePicasso()
    }

    private fun preparePrefs() {
        // Seeds the default only on first launch, so a value already saved, true or false, is
        // kept.
        if (!prefs.contains(Constants.PREF_CB_TWO_HOURS)) {
            prefs.edit().putBoolean(Constants.PREF_CB_TWO_HOURS, true).commit()
        }
    }

    private fun preparePicasso() {
        val built = Picasso.Builder(applicationContext)
                .listener { _, uri, exception -> logger.log("picasso error: $uri, $exception") }
                .downloader(OkHttp3Downloader(applicationContext)).build()
        built.setLoggingEnabled(false)
        // Picasso allows this only once per process and throws if a singleton already exists.
        Picasso.setSingletonInstance(built)
        logger.log("Picasso is set up...")
    }

}
