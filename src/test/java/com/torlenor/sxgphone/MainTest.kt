/*
 * Drives the home, settings and user-info screens under Robolectric against the stub server,
 * signing in with a clerk code before each screen is built. Each test builds a screen with main,
 * setting or a direct Robolectric build, then clicks its views. It then checks one of these: the
 * class name of the next started screen, the message of the latest dialog, the latest toast, or
 * the user the app keeps. Some tests change StubServer.data() before building a screen, so the
 * screen loads the changed answer. Loads that finish later are awaited with waitFor before any
 * assertion depends on them.
 */
package com.torlenor.sxgphone

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.util.PrefsUtil
import com.torlenor.sxgphone.ui.LoginActivity
import com.torlenor.sxgphone.ui.MainActivity
import com.torlenor.sxgphone.ui.SettingActivity
import com.torlenor.sxgphone.ui.UserInfoActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainTest {
    /**
     * Runs before every test. Tests that change StubServer.data() do it after this and before
     * building their screen.
     */
    @Before
    fun setUp() = useStubServer()

    /**
     * The sign-in happens before the build, so the activity has that user from its first lifecycle
     * callback. setup() then carries it through create, start and resume to a visible state.
     */
    private fun main(code: String): MainActivity {
        signIn(code)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Uses the same sign-in-then-build order as main, for the settings screen.
     */
    private fun setting(code: String): SettingActivity {
        signIn(code)
        return Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    /**
     * requireViewById throws instead of returning null, so a latest dialog without this id fails
     * the test at once.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().requireViewById<TextView>(id)

    @Test
    fun homeRefreshesUserAndRotatesNotices() {
        // With C001 the store-manager entry is invisible, as the last line checks. C002 in the
        // next test is the code that shows it.
        val a = main("C001")
        val notice = a.requireViewById<TextView>(R.id.notice_tv)
        // Waiting on both the notice and the refreshed store name makes sure both loads have
        // finished before the stored copy is checked.
        waitFor { notice.visibility == View.VISIBLE && BaseApplication.app.userInfo!!.storeName == "Nanshan Store" }
        // The refreshed user is also written to preferences as a JSON string under "userInfo", so
        // the new store name must appear in it.
        assertTrue(PrefsUtil.getString(a, "userInfo", "").contains("Nanshan Store"))
        assertEquals("Holiday hours", notice.text.toString())
        // Tapping the notice that is showing opens a dialog with that notice's full text.
        notice.performClick()
        assertEquals("Stores close at 20:00 during the holiday.", dialogText(R.id.msgTV).text.toString())
        // The notice title changes on its own to the next one. The wait ends once the second title
        // shows.
        waitFor { notice.text.toString() == "New packages" }
        assertEquals(View.INVISIBLE, a.requireViewById<View>(R.id.main_store_manager).visibility)
    }

    @Test
    fun managerSeesStoreManager() {
        // With C002 the store-manager entry shows, and the score entry leads to the all-stores
        // trades screen. The clerk test below gets the sales screen instead.
        val a = main("C002")
        assertEquals(View.VISIBLE, a.requireViewById<View>(R.id.main_store_manager).visibility)
        a.requireViewById<View>(R.id.main_store_manager).performClick()
        assertEquals("com.torlenor.sxgphone.store.ui.StoreListActivity", started())
        a.requireViewById<View>(R.id.main_score).performClick()
        assertEquals("com.torlenor.sxgphone.store.ui.AllStoresTradesActivity", started())
    }

    @Test
    fun createOrderWhenAllowed() {
        main("C001").requireViewById<View>(R.id.main_create_order).performClick()
        assertEquals("com.torlenor.sxgphone.order.ui.PlanPreviewActivity", started())
    }

    @Test
    fun createOrderRefusedShowsMessage() {
        // Sets the first stub store's storeSyncStatus to "1" before the home screen loads. With
        // that value, creating an order is refused with a toast instead of opening the plan
        // preview.
        StubServer.data().getAsJsonArray("stores")[0].asJsonObject.addProperty("storeSyncStatus", "1")
        main("C001").requireViewById<View>(R.id.main_create_order).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "The store has not passed audit" }
    }

    @Test
    fun unsignedClerkIsAskedToSign() {
        // With C003, creating an order brings up the not-signed dialog. The dialog and its text
        // view are null-checked, so the wait goes on until the dialog exists.
        val a = main("C003")
        a.requireViewById<View>(R.id.main_create_order).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.msgTV)?.text?.toString() == a.getString(R.string.not_sign_notice) }
    }

    @Test
    fun clerkGoesToOrdersTradesSettingsAndBackAsks() {
        val a = main("C001")
        a.requireViewById<View>(R.id.main_order_list).performClick()
        assertEquals("com.torlenor.sxgphone.order.ui.OrderListActivity", started())
        a.requireViewById<View>(R.id.main_score).performClick()
        assertEquals("com.torlenor.sxgphone.store.ui.SalesAchievementActivity", started())
        a.requireViewById<View>(R.id.main_setting).performClick()
        assertEquals(SettingActivity::class.java.name, started())
        // Back on the home screen asks first: the exit dialog shows and the activity is not
        // finishing.
        a.onBackPressed()
        assertEquals(a.getString(R.string.exit_app_notice), dialogText(R.id.msgTV).text.toString())
        assertFalse(a.isFinishing)
    }

    @Test
    fun settingsVersionAndLatestCheck() {
        val a = setting("C001")
        // The stub's build number is left unchanged here, so the version check below reports that
        // the app is the latest.
        assertEquals("V1.0.0", a.requireViewById<TextView>(R.id.tv_versionname).text.toString())
        // A C001 user does not get the change-administrator row. It is GONE, so it takes no space.
        assertEquals(View.GONE, a.requireViewById<View>(R.id.tv_changeAdministrator).visibility)
        a.requireViewById<View>(R.id.ll_checkversion).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.app_is_latest_version) }
    }

    @Test
    fun settingsNewerVersionShowsUpdateDialog() {
        // Raising the stub's buildNumber to "2" makes the server version newer. The check then
        // opens an update dialog titled with the version name.
        StubServer.data().getAsJsonObject("version").addProperty("buildNumber", "2")
        setting("C001").requireViewById<View>(R.id.ll_checkversion).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textTitle)?.text?.toString() == "V1.0" }
    }

    @Test
    fun settingsClearCacheAndUserInfo() {
        val a = setting("C001")
        // Puts a file in the app's cache directory so that clearing has something to delete. The
        // file must be gone right after the click, with no wait.
        val f = File(BaseApplication.app.cacheDirectory, "x.tmp").apply { writeText("x") }
        a.requireViewById<View>(R.id.clear_cache).performClick()
        assertFalse(f.exists())
        assertEquals(a.getString(R.string.setting_str_clear_cache_finish), ShadowToast.getTextOfLatestToast())
        a.requireViewById<View>(R.id.tv_userinfo).performClick()
        assertEquals(UserInfoActivity::class.java.name, started())
    }

    @Test
    fun managerChangesAdministratorWhenAllowed() {
        val a = setting("C002")
        a.requireViewById<View>(R.id.tv_changeAdministrator).performClick()
        assertEquals("com.torlenor.sxgphone.store.ui.AdministratorChangeActivity", started())
    }

    @Test
    fun logoutClearsUserAndOpensLoginAlone() {
        setting("C001").requireViewById<View>(R.id.exit).performClick()
        val next = nextStarted()
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays
        // under it, and the in-memory user is cleared.
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(BaseApplication.app.userInfo)
        // Even after signIn with the same code, the user-info screen gets the login-again dialog.
        // After logout the old sign-in no longer works.
        signIn("C001")
        val u = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.msgTV)?.text?.toString() == u.getString(R.string.login_again_notice) }
    }

    @Test
    fun userInfoShowsSixRows() {
        signIn("C001")
        val a = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        fun row(id: Int) = a.requireViewById<DetailPageTextView>(id).getValue()
        // The rows fill in only after the user-info load. The phone row is awaited first, and the
        // other five rows are read after it.
        waitFor { row(R.id.dpt_userinfo_phone) == "13800000001" }
        assertEquals("Li Lei", row(R.id.dpt_userinfo_user_name))
        assertEquals("Nanshan Store", row(R.id.dpt_userinfo_store_affiliation))
        assertEquals(a.getString(R.string.common_audit_status_str_audit_success), row(R.id.dpt_userinfo_check_status))
        assertEquals("50000", row(R.id.dpt_userinfo_line_credit))
        assertEquals(a.getString(R.string.clerk_sign_status_str_sign_success), row(R.id.dpt_userinfo_sign_protocol))
    }
}
