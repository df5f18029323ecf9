package de.zennetor.app.messticker

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import apistandin.ApiStandIn
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.JobCat
import com.evernote.android.job.v21.PlatformJobService
import com.squareup.picasso.Picasso
import de.zennetor.app.messticker.channelselection.ChannelSelectionDialogFragment
import de.zennetor.app.messticker.data.MesstickerDatabase
import de.zennetor.app.messticker.settings.SettingsActivity
import de.zennetor.app.messticker.settings.SettingsFragment
import de.zennetor.app.messticker.usecases.ChannelLoadingUsecase
import de.zennetor.app.messticker.utils.Preferences
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.standalone.StandAloneContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs each test on the real MesstickerApp from the manifest, with the API stand-in from stubs/api
 * serving a copy of its sample data. Sample parish: 1234 with channels 11 and 12.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val temp = TemporaryFolder()

    lateinit var standIn: ApiStandIn
    lateinit var dataFile: File

    val app: MesstickerApp get() = RuntimeEnvironment.getApplication() as MesstickerApp
    val prefs: Preferences get() = bean()

    @Before
    fun startStandIn() {
        val dir = temp.newFolder("api")
        listOf("sample-data.json", "parish.png").forEach { File("stubs/api", it).copyTo(File(dir, it)) }
        dataFile = File(dir, "sample-data.json")
        standIn = ApiStandIn(dataFile).start()
        System.setProperty("messticker.api.address", standIn.address)
    }

    /** Singletons that outlive one test's Application are let go, so the next test starts anew. */
    @After
    fun releaseSingletons() {
        standIn.stop()
        System.clearProperty("messticker.api.address")
        clearStatic(Picasso::class.java, "singleton")
        clearStatic(JobManager::class.java, "instance")
        (clearStatic(MesstickerDatabase::class.java, "instance") as MesstickerDatabase?)?.close()
    }

    fun clearStatic(type: Class<*>, name: String): Any? =
        type.getDeclaredField(name).run { isAccessible = true; get(null).also { set(null, null) } }

    inline fun <reified T : Any> bean(): T = StandAloneContext.koinContext.get(T::class)

    /** Room refuses the main thread, which is the test's thread under Robolectric. */
    fun <T : Any> inBackground(block: () -> T): T =
        Single.fromCallable(block).subscribeOn(Schedulers.io()).timeout(20, TimeUnit.SECONDS).blockingGet()

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within 20 s")
            Thread.sleep(20)
        }
    }

    /** Lays the list out on an area large enough for every row, then gives the row's view. */
    fun RecyclerView.rowAt(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 3000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens the channel dialog from settings, hands it to [onDialog], ticks or unticks the given rows and taps Fertig. */
    fun SettingsActivity.changeChannels(vararg rows: Int, onDialog: (ChannelSelectionDialogFragment) -> Unit = {}) {
        (supportFragmentManager.findFragmentByTag("settingsFragment") as SettingsFragment).findPreference(Constants.PREF_CHANNEL_SELECTION_STARTER).performClick()
        fun dialog() = supportFragmentManager.findFragmentByTag("channelSelectionDialog") as ChannelSelectionDialogFragment?
        waitUntil { dialog()?.adapter?.itemCount == 2 }
        onDialog(dialog()!!)
        rows.forEach { dialog()!!.recyclerChannels.rowAt(it).findViewById<View>(R.id.checkChannel).performClick() }
        dialog()!!.btnDone.performClick()
        waitUntil { dialog() == null }
    }

    fun login(parishId: Int = 1234) {
        bean<ChannelLoadingUsecase>().loadChannelsFromNetwork(parishId).subscribeOn(Schedulers.io()).timeout(20, TimeUnit.SECONDS).blockingGet()
    }

    /** Adds an appointment to the stand-in's data, as the parish would publish a new one. */
    fun addAppointment(id: Int, channelId: Int, start: String) = dataFile.writeText(dataFile.readText().replace("\"appointments\": [",
        """"appointments": [{"trm_id": "$id", "trm_kanalid": "$channelId", "trm_text": "Neu $id", "trm_start": "$start", "trm_ende": "now+30h",
           "trm_ort": "", "trm_ortlink": "", "trm_teilnehmer": "", "trm_erstellt": "now-1d", "trm_modificationtime": "now-1d"},"""))

    fun jobTags(): List<String> = JobManager.instance().allJobRequests.map { it.tag }.sorted()

    /** Runs a scheduled request the way android-job's platform service does. */
    fun runJob(request: JobRequest): Job.Result {
        val common = JobProxy.Common(Robolectric.setupService(PlatformJobService::class.java), JobCat("test"), request.jobId)
        return common.executeJobRequest(common.getPendingRequest(true, true)!!, null)
    }
}
