/*
 * Drives LoginActivity and the post-login routing against the stub server, which useStubServer
 * resets before each test. The top-level signIn puts a seed user straight into
 * BaseApplication.app.userInfo without a login call. started waits for the next activity the app
 * starts and returns its class name. routeFor combines these with
 * LoginPresenter.navigateAfterLogin to show where each seed user lands.
 */
package com.torlenor.sxgphone

import android.content.Intent
import android.os.Build
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.pojo.GlobalUserInfo
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.util.PrefsUtil
import com.torlenor.sxgphone.mvp.LoginPresenter
import com.torlenor.sxgphone.ui.LoginActivity
import com.torlenor.sxgphone.ui.UserInfoActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer

/** Makes the seed user [code] the logged-in user (memory only), as a past login would. */
fun signIn(code: String): GlobalUserInfo {
    // first throws if no seed user has this clerkCode.
    val u = StubServer.data().getAsJsonArray("users").map { it.asJsonObject }.first { it["clerkCode"].asString == code }
    // Returns the same object it stores, so changing it changes the signed-in user.
    return BaseApplication.gson.fromJson(u, GlobalUserInfo::class.java).also { BaseApplication.app.userInfo = it }
}

fun started(): String = nextStarted().component!!.className

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val phone = "13800000001"
    private lateinit var a: LoginActivity

    @Before
    fun setUp() {
        useStubServer()
        a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun edit(id: Int) = a.requireViewById<CommonEditLayout>(id)

    @Test
    fun validPhoneGetsCodeAndCountsDown() {
        edit(R.id.phoneInput).editText.setText(phone)
        edit(R.id.smsCodeInput).rightBtn.performClick()
        waitFor { StubServer.lastSmsCode(phone) != null && !edit(R.id.smsCodeInput).rightBtn.isEnabled }
        // Text starting with 59 shows the countdown has begun after the code was sent.
        assertTrue(edit(R.id.smsCodeInput).rightBtn.text.startsWith("59"))
    }

    @Test
    fun invalidPhoneShowsErrorAndSendsNothing() {
        // This ten-digit number starting with 2 is rejected with phone_invalid.
        edit(R.id.phoneInput).editText.setText("2380000000")
        edit(R.id.smsCodeInput).rightBtn.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.phone_invalid) }
        // Sleeps past a second, then runs the main looper once, since waitFor { true } returns
        // after one pass; any countdown tick has then had time to run before the button is
        // checked.
        Thread.sleep(1500)
        waitFor { true }
        assertTrue(edit(R.id.smsCodeInput).rightBtn.isEnabled)
    }

    @Test
    fun loginStoresUserAndOpensMain() {
        val btn = a.requireViewById<Button>(R.id.loginBtn)
        edit(R.id.phoneInput).editText.setText(phone)
        edit(R.id.smsCodeInput).rightBtn.performClick()
        waitFor { StubServer.lastSmsCode(phone) != null }
        edit(R.id.smsCodeInput).editText.setText(StubServer.lastSmsCode(phone))
        // The login button stays off until the agreement box is ticked, even with phone and code
        // filled in.
        assertFalse(btn.isEnabled)
        a.requireViewById<CheckBox>(R.id.user_agreenment_checkbox).isChecked = true
        assertTrue(btn.isEnabled)
        btn.performClick()
        assertEquals("com.torlenor.sxgphone.ui.MainActivity", started())
        assertEquals("C001", BaseApplication.app.userInfo!!.clerkCode)
        // The user is also saved to preferences under userInfo.
        assertTrue(PrefsUtil.getString(a, "userInfo", "").contains("C001"))
        // The first seed user record on the server gets the device's model in unitType and a
        // non-blank mobileTerminal during login.
        val u = StubServer.data().getAsJsonArray("users")[0].asJsonObject
        assertTrue(u["unitType"].asString.contains(Build.MODEL))
        assertTrue(u["mobileTerminal"].asString.isNotBlank())
    }

    @Test
    fun wrongCodeShowsServerMessage() {
        edit(R.id.phoneInput).editText.setText(phone)
        // No code was requested for this phone; the server's message appears as the toast and no
        // user is stored.
        edit(R.id.smsCodeInput).editText.setText("000000")
        a.requireViewById<CheckBox>(R.id.user_agreenment_checkbox).isChecked = true
        a.requireViewById<Button>(R.id.loginBtn).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong SMS code" }
        assertNull(BaseApplication.app.userInfo)
    }

    private fun routeFor(code: String): String {
        signIn(code)
        // A presenter on the current LoginActivity; navigateAfterLogin chooses the screen from the
        // signed-in user.
        LoginPresenter(a).navigateAfterLogin()
        return started()
    }

    @Test
    fun customerWithAgencyGoesToMerchantInfo() =
        assertEquals("com.torlenor.sxgphone.store.ui.MerchantInfoActivity", routeFor("C004"))

    @Test
    fun customerWithoutAgencyGoesToJoin() {
        // With the second seed agency's administratorCode set to "-", C004 routes to JoinActivity
        // rather than MerchantInfoActivity.
        StubServer.data().getAsJsonArray("agencies")[1].asJsonObject.addProperty("administratorCode", "-")
        assertEquals("com.torlenor.sxgphone.ui.JoinActivity", routeFor("C004"))
    }

    @Test
    fun unsignedClerkGoesToIdentityCheck() =
        assertEquals("com.torlenor.sxgphone.ui.ClerkIdentityCheck", routeFor("C003"))

    @Test
    fun managerGoesToMain() = assertEquals("com.torlenor.sxgphone.ui.MainActivity", routeFor("C002"))

    @Test
    fun agreementOpensProtocolPage() {
        a.requireViewById<TextView>(R.id.user_agreenment).performClick()
        val web = launch(nextStarted())
        // Reads the private mWebView field by reflection, so renaming that field breaks this test.
        val view = web.javaClass.getDeclaredField("mWebView").apply { isAccessible = true }.get(web) as WebView
        assertEquals("file:///android_asset/userProtocol.html", shadowOf(view).lastLoadedUrl)
        assertTrue(web.assets.open("userProtocol.html").readBytes().isNotEmpty())
    }

    @Test
    fun expiredTokenAsksToLogInAgain() {
        // The stored user's token becomes "bad"; opening UserInfoActivity then leads to the
        // login-again dialog.
        signIn("C001").token = "bad"
        Robolectric.buildActivity(UserInfoActivity::class.java).setup()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.msgTV)?.text?.toString() == a.getString(R.string.login_again_notice) }
        ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.positiveBtn).performClick()
        val next = nextStarted()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The dialog's positive button restarts LoginActivity with FLAG_ACTIVITY_CLEAR_TASK set
        // and clears the user.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(BaseApplication.app.userInfo)
    }
}
