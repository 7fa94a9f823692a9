/*
 * Drives the customer-notification screen for order SXG0002. The camera's face is checked against
 * one stored on the stub server while a countdown runs, then a recording is made and submitted,
 * and the stub order's status is checked. The RxJava computation scheduler is replaced by a
 * TestScheduler, so every timer moves only when tick advances it. ShadowAudioRecord gets a source
 * that sleeps 20 ms per read and remembers the reading thread. Private fields of the activity and
 * its presenter are read by reflection to wait on states with no view. customerFace must run
 * before open builds the screen.
 */
package com.torlenor.sxgphone.order

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.torlenor.sxgphone.common.ui.widget.CameraTextureView
import com.torlenor.sxgphone.order.audio.AudioRecordManager
import com.torlenor.sxgphone.order.ui.CustomerNotificationActivity
import com.torlenor.sxgphone.useStubServer
import com.torlenor.sxgphone.waitFor
import io.reactivex.internal.operators.flowable.FlowableTimer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CustomerNotificationTest {
    /** The countdown, recording and face-recheck timers run on this clock. */
    private val clock = TestScheduler()
    /** The thread that writes the recording to its file. */
    @Volatile private var recorder: Thread? = null
    /** Set when the microphone is released while a read from it is still under way. */
    @Volatile private var releasedWhileReading = false
    /**
     * Kept so a test can drive the lifecycle, such as pausing and stopping during a recording.
     */
    private lateinit var screen: ActivityController<CustomerNotificationActivity>

    @Before
    fun setUp() {
        useStubServer()
        clerk("C001")
        // Every computation-scheduler timer made after this runs on clock. tearDown resets the
        // plugins afterwards.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Adds a camera with default info under id 1, so the screen has one to open.
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo())
        // The customer speaks: a steady tone reaches the microphone in real time.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(b: ByteArray, off: Int, n: Int, blocking: Boolean): Int {
                recorder = Thread.currentThread()
                // The sleep keeps each read going for a while. If the manager has lost its
                // AudioRecord by the end of the read, the release came during that read.
                Thread.sleep(20)
                if (AudioRecordManager.getManager().getAudioRecord() == null) releasedWhileReading = true
                // Fills alternate bytes with 0 and 20 by index parity and reports all n as read,
                // giving a steady signal that is not silence.
                for (i in off until off + n) b[i] = if (i % 2 == 0) 0 else 20
                return n
            }
        })
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        ShadowAudioRecord.clearSource()
    }

    /** Stores the customer's face on the server: the camera's blank picture, or a white one that does not match it. */
    private fun customerFace(matches: Boolean) {
        val out = ByteArrayOutputStream()
        // A new 64x64 bitmap has all pixels zero. The non-matching face is painted white, and
        // either one is saved as a quality-100 JPEG.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { if (!matches) eraseColor(Color.WHITE) }
            .compress(Bitmap.CompressFormat.JPEG, 100, out)
        @Suppress("UNCHECKED_CAST")
        val files = StubServer::class.java.getDeclaredField("files").apply { isAccessible = true }.get(null) as MutableMap<String, ByteArray>
        files["FACE"] = out.toByteArray()
        orderOf("SXG0002").addProperty("faceppUrl", "FACE")
    }

    private fun open(): CustomerNotificationActivity {
        screen = Robolectric.buildActivity(CustomerNotificationActivity::class.java, Intent().putExtra("refId", "SXG0002")).setup()
        val a = screen.get()
        val cam = a.requireViewById<CameraTextureView>(R.id.camera_tv)
        // The surface-available callback is called directly with a new SurfaceTexture and the
        // view's own size.
        cam.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), cam.width, cam.height)
        // The customer's face has come down before the reading starts.
        waitFor { field(field(a, "presenter")!!, "captureFile") != null }
        ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.positiveBtn).performClick()
        return a
    }

    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    private fun flag(a: CustomerNotificationActivity, name: String) = field(a, name) as Boolean

    /**
     * TestScheduler runs every task due in that span on the calling thread before advanceTimeBy
     * returns.
     */
    private fun tick(seconds: Long) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS)
        waitFor { true }
    }

    @Test
    fun readRecordAndSubmit() {
        customerFace(true)
        val a = open()
        val btn = a.requireViewById<Button>(R.id.record_btn)
        tick(1)
        // After one second the button reads 14 seconds, so the countdown is 15 seconds long.
        assertEquals("14秒", btn.text.toString())
        waitFor { flag(a, "readPass") }
        // The other 14 seconds end the countdown. With readPass already set, the button becomes
        // enabled and the success toast shows.
        tick(14)
        assertTrue(btn.isEnabled)
        assertEquals(str(R.string.customer_notice_str_meglive_success_tip), ShadowToast.getTextOfLatestToast())
        btn.performClick()
        waitFor { flag(a, "recordedPass") }
        // Sixty seconds of clock end the recording. Joining the recorder thread makes sure its
        // last write is done before the stopped view and toast are checked.
        tick(60)
        recorder!!.join()
        assertEquals(View.VISIBLE, a.requireViewById<View>(R.id.stop_record_view).visibility)
        assertEquals(str(R.string.customer_notice_str_audiorecorder_meglive_success), ShadowToast.getTextOfLatestToast())
        a.requireViewById<Button>(R.id.record_submit).performClick()
        waitFor { a.isFinishing }
        // Submitting finishes the screen and sets the stub order's status to "201".
        assertEquals("201", orderOf("SXG0002")["status"].asString)
    }

    @Test
    fun faceThatDoesNotMatchBlocksRecording() {
        customerFace(false)
        var rechecks = 0
        // Each FlowableTimer that gets built counts as one recheck wait, and the hook returns it
        // unchanged.
        RxJavaPlugins.setOnFlowableAssembly { if (it is FlowableTimer) rechecks++; it }
        val a = open()
        val btn = a.requireViewById<Button>(R.id.record_btn)
        // Each failed match waits out five seconds from its capture, then captures again.
        waitFor { rechecks == 1 }
        // Five seconds after the first failed match, a second capture starts its own wait. Ten
        // more seconds reach the 15-second end of the countdown with the button still disabled and
        // the failure toast showing.
        tick(5)
        waitFor { rechecks == 2 }
        tick(10)
        assertFalse(btn.isEnabled)
        assertEquals(str(R.string.customer_notice_str_meglive_failure_tip), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingWhileRecordingStopsTheMicrophone() {
        customerFace(true)
        val a = open()
        a.requireViewById<Button>(R.id.record_btn).performClick()
        waitFor { recorder != null }
        // Pausing and then stopping the screen while a read is under way must release the
        // microphone.
        screen.pause().stop()
        // The microphone is released, and only after its last read has ended.
        assertNull(AudioRecordManager.getManager().getAudioRecord())
        recorder!!.join()
        assertFalse(releasedWhileReading)
        // The stopped-recording view shows after the screen is left.
        assertEquals(View.VISIBLE, a.requireViewById<View>(R.id.stop_record_view).visibility)
    }

    @Test
    fun manualReviewAfterThreeFailures() {
        // The order starts with recordFailCount 3. Three more audioCheckFailed calls bring up the
        // max-times message, whose confirm finishes the screen and sets the stub status to "30".
        orderOf("SXG0002").addProperty("recordFailCount", 3)
        val a = Robolectric.buildActivity(CustomerNotificationActivity::class.java, Intent().putExtra("refId", "SXG0002")).setup().get()
        // The order's reading text must have loaded before the checks are failed.
        waitFor { a.requireViewById<TextView>(R.id.read_content).text.contains("Xiaomi 14") }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        repeat(3) { a.audioCheckFailed() }
        assertEquals(str(R.string.customer_notice_str_audio_check_failed_maxtimes), ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.msgTV).text.toString())
        ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.positiveBtn).performClick()
        waitFor { a.isFinishing }
        assertEquals("30", orderOf("SXG0002")["status"].asString)
    }
}
