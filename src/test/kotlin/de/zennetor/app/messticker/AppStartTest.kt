/*
 * Checks, on a fresh app started by AppTest for each test, what application start leaves behind
 * and where the launcher activity sends the user. The first test reads the stored reminder
 * preference, the scheduled sync request, the Picasso singleton and the Koin context, then
 * compares repeated lookups to see which beans are shared and which are rebuilt. The second test
 * stores a choice, runs onCreate again and checks that the choice is kept. The third test opens
 * the list screen once without a loaded parish and once after login.
 */
package de.zennetor.app.messticker

import android.content.Intent
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.squareup.picasso.Picasso
import de.zennetor.app.messticker.background.SyncJob
import de.zennetor.app.messticker.calendarlist.CalendarEntryDetailPresenter
import de.zennetor.app.messticker.calendarlist.CalendarListActivity
import de.zennetor.app.messticker.calendarlist.CalendarListPresenter
import de.zennetor.app.messticker.channelselection.ChannelSelectionPresenter
import de.zennetor.app.messticker.data.ChannelDao
import de.zennetor.app.messticker.data.EntryDao
import de.zennetor.app.messticker.data.NotificationDao
import de.zennetor.app.messticker.data.ParishDao
import de.zennetor.app.messticker.network.MesstickerApi
import de.zennetor.app.messticker.parishselection.ParishSelectionActivity
import de.zennetor.app.messticker.parishselection.ParishSelectionPresenter
import de.zennetor.app.messticker.repo.ChannelRepo
import de.zennetor.app.messticker.repo.EntryRepo
import de.zennetor.app.messticker.repo.ParishRepo
import de.zennetor.app.messticker.settings.SettingsPresenter
import de.zennetor.app.messticker.usecases.CalendarEntryLoadingUsecase
import de.zennetor.app.messticker.usecases.ChannelChangeUsecase
import de.zennetor.app.messticker.usecases.ChannelLoadingUsecase
import de.zennetor.app.messticker.usecases.NotificationUsecase
import de.zennetor.app.messticker.usecases.SyncUsecase
import de.zennetor.app.messticker.utils.Logger
import de.zennetor.app.messticker.utils.NotificationBuilder
import io.reactivex.Scheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

class AppStartTest : AppTest() {

    @Test
    fun startWritesTheReminderDefaultSchedulesTheSyncAndResolvesEveryBean() {
        // The fallback is false, so the assertion passes only if start stored true.
        assertTrue(prefs.getBoolean(Constants.PREF_CB_TWO_HOURS, false))
        // single() fails on zero or on more than one request, so scheduling the sync twice would
        // also fail this test.
        val sync = JobManager.instance().getAllJobRequestsForTag(SyncJob.TAG).single()
        assertTrue(sync.isPeriodic)
        // Thirty minutes is 1,800,000 ms and five minutes of flex is 300,000 ms.
        assertEquals(TimeUnit.MINUTES.toMillis(30), sync.intervalMs)
        assertEquals(TimeUnit.MINUTES.toMillis(5), sync.flexMs)
        assertEquals(JobRequest.NetworkType.CONNECTED, sync.requiredNetworkType())
        // Reads Picasso's private static field by reflection; a non-null value shows that start
        // installed a shared instance.
        assertNotNull(Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.get(null))

        val types: List<KClass<*>> = listOf(ParishSelectionPresenter::class, CalendarListPresenter::class,
            SettingsPresenter::class, CalendarEntryDetailPresenter::class, ChannelRepo::class, EntryRepo::class,
            ParishRepo::class, ChannelDao::class, EntryDao::class, ParishDao::class, NotificationDao::class,
            ChannelLoadingUsecase::class, CalendarEntryLoadingUsecase::class, SyncUsecase::class,
            NotificationUsecase::class, ChannelChangeUsecase::class, MesstickerApi::class, Logger::class, Scheduler::class)
        // Each listed type must resolve from the Koin context.
        types.forEach { assertNotNull(StandAloneContext.koinContext.get(it)) }
        // The same instance twice means one shared bean; different instances below mean a new
        // object on every lookup.
        assertSame(bean<SyncUsecase>(), bean<SyncUsecase>())
        assertNotSame(bean<ChannelSelectionPresenter>(), bean<ChannelSelectionPresenter>())
        assertNotSame(bean<NotificationBuilder>(), bean<NotificationBuilder>())
    }

    @Test
    fun aStoredReminderChoiceSurvivesTheNextStart() {
        // commit writes synchronously, so the value is on disk before onCreate runs again.
        prefs.edit().putBoolean(Constants.PREF_CB_TWO_HOURS, false).commit()
        // Picasso's singleton from the first start is cleared so the second onCreate can install
        // it again.
        clearStatic(Picasso::class.java, "singleton")
        app.onCreate()
        // The fallback is true here, so only the stored false can pass, showing that start did not
        // overwrite it.
        assertFalse(prefs.getBoolean(Constants.PREF_CB_TWO_HOURS, true))
    }

    @Test
    fun theLauncherSendsANewUserToParishSelectionAndKeepsAKnownOne() {
        // No channels have been loaded yet, and setup() runs the activity through its start-up
        // callbacks.
        val newUser = Robolectric.buildActivity(CalendarListActivity::class.java).setup().get()
        assertEquals(ParishSelectionActivity::class.java.name, shadowOf(newUser).nextStartedActivity.component!!.className)
        assertTrue(newUser.isFinishing)

        // Loads the channels of sample parish 1234 before the second launch.
        login()
        val known = Robolectric.buildActivity(CalendarListActivity::class.java, Intent()).setup().get()
        assertFalse(known.isFinishing)
        // Being a known user, the activity stays open and starts no other screen.
        assertEquals(null, shadowOf(known).nextStartedActivity)
    }
}
