package com.torlenor.sxgphone.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.megvii.livenesslib.FRONT
import com.megvii.livenesslib.cardImage
import com.megvii.livenesslib.liveness
import com.megvii.livenesslib.signIn
import com.megvii.livenesslib.ui.LivenessActivity
import com.megvii.livenesslib.ui.TakePhotoActivity
import com.torlenor.sxgphone.R
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.util.PrefsUtil
import com.torlenor.sxgphone.launch
import com.torlenor.sxgphone.nextStarted
import com.torlenor.sxgphone.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.File
import java.util.concurrent.TimeUnit

/** The screen class [path] opens: [cls] when that screen is in this build, else a placeholder route to a bare Activity. */
fun screen(path: String, cls: String): String = try {
    Class.forName(cls).name
} catch (e: ClassNotFoundException) {
    ARouter.getInstance().addRouteGroup(IRouteGroup { it[path] = RouteMeta.build(RouteType.ACTIVITY, Activity::class.java, path, path.split("/")[1], -1, Int.MIN_VALUE) })
    Activity::class.java.name
}

@RunWith(RobolectricTestRunner::class)
class ClerkIdentityTest {
    @Before
    fun setUp() = signIn("tok-C003")

    @After
    fun tearDown() = RxJavaPlugins.reset()

    /** Taps [btn] and returns the screen it opens for a result. */
    private fun forResult(a: Activity, btn: Int): Intent {
        a.requireViewById<View>(btn).performClick()
        return shadowOf(a).nextStartedActivityForResult.intent.also { shadowOf(a).nextStartedActivity }
    }

    /** Takes a card photo with the app's camera for [btn] and confirms the OCR result screen. */
    private fun photo(a: Activity, btn: Int, meta: String) {
        val take = forResult(a, btn)
        assertEquals(TakePhotoActivity::class.java.name, take.component!!.className)
        shadowOf(a).receiveResult(take, Activity.RESULT_OK, Intent().putExtra("imgFilePath", cardImage(meta).path))
        val ocr = launch(nextStarted())
        waitFor { ocr.requireViewById<View>(R.id.use).isEnabled }
        ocr.requireViewById<View>(R.id.use).performClick()
    }

    private fun check() = Robolectric.buildActivity(ClerkIdentityCheck::class.java).setup().get()

    @Test
    fun verifiedClerkGoesOnToSign() {
        val a = check()
        photo(a, R.id.aib_idcard_right_image, FRONT)
        assertEquals("Zhao Min", a.requireViewById<DetailPageTextView>(R.id.dpt_clerk_name).value)
        photo(a, R.id.aib_idcard_back_image, "{side:'back',issued_by:'Police'}")
        val live = forResult(a, R.id.btn_megliv)
        assertEquals(LivenessActivity::class.java.name, live.component!!.className)
        shadowOf(a).receiveResult(live, Activity.RESULT_OK, liveness(live.getStringExtra("idcardImg")!!))
        val submit = a.requireViewById<Button>(R.id.btn_clerk_submit)
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertEquals(CheatRejectActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(StubServer.data().getAsJsonArray("users")[2].asJsonObject.has("faceppUrl"))
    }

    @Test
    fun missingPiecesShowTheirMessages() {
        val a = check()
        a.requireViewById<View>(R.id.btn_megliv).performClick()
        assertEquals(a.getString(R.string.clerk_check_str_idcardno_is_empty), ShadowToast.getTextOfLatestToast())
        val b = check()
        photo(b, R.id.aib_idcard_right_image, FRONT)
        shadowOf(b).receiveResult(forResult(b, R.id.btn_megliv), Activity.RESULT_OK, liveness(cardImage(FRONT, 20).path))
        assertEquals(a.getString(R.string.liveness_not_match), ShadowToast.getTextOfLatestToast())
        assertTrue(b.requireViewById<View>(R.id.btn_megliv).isEnabled)
        assertFalse(b.requireViewById<View>(R.id.btn_clerk_submit).isEnabled)
    }

    @Test
    fun signingUnlocksAfter15sAndMarksUserSigned() {
        StubServer.data().getAsJsonArray("users")[2].asJsonObject.addProperty("faceppUrl", "F1")
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val a = Robolectric.buildActivity(CheatRejectActivity::class.java).setup().get()
        val sign = a.requireViewById<Button>(R.id.btn_sign)
        waitFor { clock.triggerActions(); sign.text.endsWith(" 15秒") }
        clock.advanceTimeBy(14, TimeUnit.SECONDS)
        waitFor { sign.text.endsWith(" 1秒") }
        assertFalse(sign.isEnabled)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        waitFor { sign.isEnabled }
        val main = screen("/app/main", "com.torlenor.sxgphone.ui.MainActivity")
        sign.performClick()
        assertEquals(main, nextStarted().component!!.className)
        assertEquals("true", BaseApplication.app.curUser!!.signStatus)
        assertTrue(PrefsUtil.getString(a, "userInfo", "").contains("\"signStatus\":\"true\""))
    }

    @Test
    fun joinPageSavesTemplateAndOpensUpload() {
        val a = Robolectric.buildActivity(JoinActivity::class.java).setup().get()
        a.requireViewById<View>(R.id.tv_templet).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.authorization_str_save_ok) }
        val setting = screen("/app/setting", "com.torlenor.sxgphone.ui.SettingActivity")
        a.requireViewById<View>(R.id.join_setting).performClick()
        assertEquals(setting, nextStarted().component!!.className)
        assertFalse(a.isFinishing)
        val upload = screen("/store/join/upload", "com.torlenor.sxgphone.store.ui.JoinUploadFilesActivity")
        a.requireViewById<View>(R.id.join).performClick()
        assertEquals(upload, nextStarted().component!!.className)
        assertTrue(a.isFinishing)
    }
}
