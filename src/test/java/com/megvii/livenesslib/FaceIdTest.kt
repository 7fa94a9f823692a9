/*
 * Exercises the card photo, card reading and liveness screens under Robolectric, with the app
 * pointed at the stub server. cardImage builds grey JPEGs that can carry a JSON-like text, which
 * the reading screens turn into card fields. Tests feed these files in through intents or as
 * results returned to the screen. Results leave in one of two ways: through EventBus, caught by
 * Catcher once setUp registers it via DeviceInfo, or through the finished activity's result
 * intent.
 */
package com.megvii.livenesslib

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Looper
import android.view.View
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.megvii.livenesslib.ui.BankCardImgResultActivity
import com.megvii.livenesslib.ui.IDCardImgResultActivity
import com.megvii.livenesslib.ui.LivenessActivity
import com.megvii.livenesslib.ui.TakePhotoActivity
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.pojo.GlobalUserInfo
import com.torlenor.sxgphone.common.ui.widget.CameraTextureView
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.util.DeviceInfo
import com.torlenor.sxgphone.useStubServer
import com.torlenor.sxgphone.waitFor
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/** A grey JPEG whose COM segment holds [meta]: the stand-in OCR reads the card's fields from it. */
fun cardImage(meta: String?, grey: Int = 128): File {
    val img = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
    // grey times 0x10101 puts the same value into red, green and blue: 128 gives 0x808080.
    for (x in 0 until 32) for (y in 0 until 32) img.setRGB(x, y, grey * 0x10101)
    val b = ByteArrayOutputStream().also { ImageIO.write(img, "jpg", it) }.toByteArray()
    // With no meta the segment is skipped below, so the file stays a plain JPEG.
    val com = (meta ?: "").toByteArray()
    // Segment header: marker bytes, then a big-endian length that counts its own two bytes plus
    // the text. For 10 bytes of meta that is 12, written 0x00 0x0C; anything above 65535 does not
    // fit in two bytes.
    val head = byteArrayOf(-1, -2, ((com.size + 2) shr 8).toByte(), (com.size + 2).toByte())
    // The segment is spliced in right after the encoded JPEG's first two bytes, its start marker.
    return File.createTempFile("card", ".jpg").apply { writeBytes(if (meta == null) b else b.copyOf(2) + head + com + b.copyOfRange(2, b.size)) }
}

/**
 * Front-side card text in the form cardImage embeds; tests alter it or change the image's grey to
 * make reading or matching fail.
 */
const val FRONT = "{side:'front',name:'Zhao Min',id_card_number:'440301199506061238',address:'1 Keyuan Road',gender:'女',race:'汉',birthday:'1995-06-06'}"

/** Signs in [token]'s clerk and grants the camera and storage, as the device user would. */
fun signIn(token: String = "tok-C001") {
    // Starts the stub server, stores its address in the sxg.server property and resets its data
    // before the user is set.
    useStubServer()
    BaseApplication.app.userInfo = BaseApplication.gson.fromJson("{token:'$token',role:'11',storeCode:'S001',signStatus:'false'}", GlobalUserInfo::class.java)
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
}

/** Runs a liveness check against [idImg] with the front camera showing frames of luma [luma]. */
fun liveness(idImg: String, luma: Int = 128, idle: Long = 0): Intent {
    // Registers camera info with id 1 so the activity has a camera to open.
    ShadowCamera.addCameraInfo(1, Camera.CameraInfo())
    val a = Robolectric.buildActivity(LivenessActivity::class.java,
        Intent().putExtra("idcardNo", "440301199506061238").putExtra("idcardImg", idImg)).setup().get()
    // Moves the main looper forward idle seconds before any frame arrives; 11 gives the timeout
    // result, 0 does not.
    shadowOf(Looper.getMainLooper()).idleFor(idle, TimeUnit.SECONDS)
    // Three 640 by 480 frames at one and a half bytes per pixel (460800 bytes), every byte set to
    // luma.
    repeat(3) { a.onPreviewFrame(ByteArray(640 * 480 * 3 / 2) { luma.toByte() }, null) }
    // waitFor gives up after 10 s.
    waitFor { a.isFinishing }
    return shadowOf(a).resultIntent
}

/**
 * EventBus subscriber that keeps the last CaptureImgBackResult posted.
 */
class Catcher {
    var got: CaptureImgBackResult? = null
    @Subscribe fun on(r: CaptureImgBackResult) { got = r }
}

@RunWith(RobolectricTestRunner::class)
class FaceIdTest {
    private val catcher = Catcher()

    @Before
    fun setUp() { signIn(); DeviceInfo.register(catcher) }

    @After
    fun tearDown() = DeviceInfo.unregister(catcher)

    /**
     * Opens the ID card result screen on a fresh cardImage file, with gallery picking turned off.
     */
    private fun idCard(type: Int, meta: String?) = Robolectric.buildActivity(IDCardImgResultActivity::class.java,
        Intent().putExtra("photoType", type).putExtra("imgFilePath", cardImage(meta).path).putExtra("canPickGalley", false)).setup().get()

    /**
     * requireViewById throws on a missing id, so a renamed view fails the test at once.
     */
    private fun use(a: Activity, id: Int) = a.requireViewById<View>(id).performClick()

    /**
     * Runs with a 360 by 760 dp screen configuration; camera id 0 is registered so
     * TakePhotoActivity can open it.
     */
    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun takePhotoReturnsCroppedCompressedImage() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val a = Robolectric.buildActivity(TakePhotoActivity::class.java).setup().get()
        val cam = a.requireViewById<CameraTextureView>(R.id.camera_view)
        // Calls the listener directly, as the system would once the view's texture exists, passing
        // the view's current size.
        cam.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), cam.width, cam.height)
        use(a, R.id.capture_btn)
        waitFor { a.isFinishing }
        // Checks only that the returned path names a non-empty file.
        assertTrue(File(shadowOf(a).resultIntent.getStringExtra("imgFilePath")!!).length() > 0)
    }

    @Test
    fun idCardFrontIsReadAndUsed() {
        val a = idCard(0, FRONT)
        // The use button turns on once reading has finished, which is the signal to check the
        // fields.
        waitFor { a.requireViewById<View>(R.id.use).isEnabled }
        assertEquals("Zhao Min", a.requireViewById<DetailPageTextView>(R.id.idcard_name).value)
        use(a, R.id.use)
        // Catcher already holds the posted result when the click returns, carrying the ID number
        // from FRONT.
        assertEquals("440301199506061238", catcher.got!!.idcardResult!!.idcardNo)
        assertTrue(a.isFinishing)
    }

    @Test
    fun wrongSideShowsMessageAndCaptureAgainReadsNewPhoto() {
        val a = idCard(0, "{side:'back',issued_by:'Police'}")
        // Back-side text on a type 0 photo brings up this toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "拍到的是身份证反面，请拍摄正面" }
        use(a, R.id.capture_again)
        // capture_again starts TakePhotoActivity for a result; handing a FRONT image back as that
        // result makes the screen read again.
        val take = shadowOf(a).nextStartedActivityForResult
        assertEquals(TakePhotoActivity::class.java.name, take.intent.component!!.className)
        shadowOf(a).receiveResult(take.intent, Activity.RESULT_OK, Intent().putExtra("imgFilePath", cardImage(FRONT).path))
        waitFor { a.requireViewById<View>(R.id.use).isEnabled }
        assertEquals("440301199506061238", a.requireViewById<DetailPageTextView>(R.id.idcard_no).value)
    }

    @Test
    fun failedReadAndBadNumberShowMessages() {
        // With no meta the file is a plain JPEG, and reading fails with the OCR failure toast.
        idCard(1, null)
        waitFor { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.idcardresult_str_ocr_failure) }
        // With the number cut to 14 characters, reading still succeeds and use turns on. Clicking
        // use then shows idno_invalid, and the screen stays open.
        val a = idCard(0, FRONT.replace("440301199506061238", "44030119950606"))
        waitFor { a.requireViewById<View>(R.id.use).isEnabled }
        use(a, R.id.use)
        assertEquals(a.getString(R.string.idno_invalid), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }

    @Test
    fun bankCardCapturedAgainIsGroupedAndUsed() {
        val a = Robolectric.buildActivity(BankCardImgResultActivity::class.java,
            Intent().putExtra("imgFilePath", cardImage(null).path).putExtra("canPickGalley", false)).setup().get()
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.idcardresult_str_ocr_failure) }
        use(a, R.id.bankimg_capture_again)
        // A photo whose bank is not read: the number shows and the bank name is left to the user.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("imgFilePath", cardImage("{number:'6222020200112233445'}").path))
        // The 19 digits show in groups of four: 6222020200112233445 becomes 6222 0202 0011 2233
        // 445.
        waitFor { a.requireViewById<CommonEditLayout>(R.id.bankcard_no).values == "6222 0202 0011 2233 445" }
        assertEquals("", a.requireViewById<CommonEditLayout>(R.id.bank_name).values)
        // With no bank name read, use stays off.
        assertFalse(a.requireViewById<View>(R.id.bankimg_use).isEnabled)
        use(a, R.id.bankimg_capture_again)
        val take = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(take.intent, Activity.RESULT_OK, Intent().putExtra("imgFilePath", cardImage("{number:'6222020200112233445',bank:'ICBC'}").path))
        waitFor { a.requireViewById<View>(R.id.bankimg_use).isEnabled }
        assertEquals("6222 0202 0011 2233 445", a.requireViewById<CommonEditLayout>(R.id.bankcard_no).values)
        use(a, R.id.bankimg_use)
        // The posted number has no spaces, though the field shows it grouped.
        assertEquals("6222020200112233445", catcher.got!!.bankcardResult!!.cardno)
        assertEquals("ICBC", catcher.got!!.bankcardResult!!.bankName)
        assertEquals(a.imgFilePath, catcher.got!!.imgPath)
    }

    @Test
    fun livenessPassesWhenFaceMatchesCard() {
        val r = liveness(cardImage(FRONT).path)
        // A pass gives resultCode -1; the default of 0 keeps a missing extra from passing.
        assertEquals(-1, r.getIntExtra("resultCode", 0))
        assertTrue(File(r.getStringExtra("bestImageFile")!!).exists())
    }

    @Test
    fun livenessFailsOnOtherFaceAndOnTimeout() {
        // A card of grey 20 against frames of luma 128 ends in resultCode 0 with
        // liveness_not_match; the default of 1 keeps a missing extra from passing.
        val r = liveness(cardImage(FRONT, 20).path)
        assertEquals(0, r.getIntExtra("resultCode", 1))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.liveness_not_match), r.getStringExtra("resultMsg"))
        // A matching card with 11 seconds idled before the frames ends in liveness_timeout
        // instead.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.liveness_timeout),
            liveness(cardImage(FRONT).path, idle = 11).getStringExtra("resultMsg"))
    }
}
