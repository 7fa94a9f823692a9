/*
 * Robolectric tests cover the store and agency screens against the stub server. They exercise the
 * store list and where its rows lead, merchant information, joining as an agency with ID and
 * authorization photos, the authorization template, the additional protocol papers, and changing
 * an administrator or their phone. The top-level helpers here are shared within the package.
 * asUser signs in a stub user, agencyOrUser and agency read stub records, screen builds an
 * activity with string extras, and photo and pick stand in for choosing an image. setUp only
 * selects the stub server, so each test signs in its own user.
 */
package com.torlenor.sxgphone.store

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.megvii.livenesslib.pojo.IdcardNavParcelable
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.pojo.GlobalUserInfo
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.launch
import com.torlenor.sxgphone.nextStarted
import com.torlenor.sxgphone.store.ui.*
import com.torlenor.sxgphone.store.ui.widget.AuthorizationDialog
import com.torlenor.sxgphone.store.ui.widget.TempletTextView
import com.torlenor.sxgphone.ui.SettingActivity
import com.torlenor.sxgphone.useStubServer
import com.torlenor.sxgphone.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.File

/**
 * The !! makes a missing view fail at the lookup with a NullPointerException rather than at its
 * later use.
 */
fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!
fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

fun asUser(code: String) { BaseApplication.app.userInfo = BaseApplication.gson.fromJson(agencyOrUser("users", "clerkCode", code), GlobalUserInfo::class.java) }
/**
 * Scans the named stub array in order for the first object whose key equals code. An earlier
 * object lacking the key makes asString throw, and no match makes first throw
 * NoSuchElementException.
 */
fun agencyOrUser(kind: String, key: String, code: String) = StubServer.data().getAsJsonArray(kind).map { it.asJsonObject }.first { it[key].asString == code }
fun startedName() = nextStarted().component!!.className

/**
 * setup() runs onCreate, onStart and onResume before the activity is returned. Extras can only be
 * strings.
 */
fun <T : Activity> screen(c: Class<T>, vararg extras: Pair<String, String>): T =
    Robolectric.buildActivity(c, Intent().apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

fun edit(a: Activity, id: Int, text: String) = a.find<CommonEditLayout>(id).setValues(text)

/**
 * createTempFile gives each call a new file, so repeated picks get distinct paths.
 */
fun photo(name: String): File = File.createTempFile("img_$name", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, 1, 2, 3)) }

/**
 * Calls the button's selectedListener directly with a new photo and its path. A button without a
 * listener fails on the !!.
 */
fun pick(btn: AddImageBtn) = photo("p").let { btn.selectedListener!!.handleImageSelect(btn, it.path, it, "1") }

fun agency(code: String) = agencyOrUser("agencies", "agencyCode", code)

@RunWith(RobolectricTestRunner::class)
class StoreAgencyTest {
    @Before
    fun setUp() = useStubServer()

    @Test
    fun storeListRefreshesAndOpensEachPath() {
        asUser("C002")
        val a = screen(StoreListActivity::class.java)
        val list = a.find<ExpandableListView>(R.id.exp_store_list)
        waitFor { list.expandableListAdapter?.getChildrenCount(0) == 2 }
        // Moving the second store to agency A002 and refreshing should leave group 0 with one
        // child, so that count shows the list was reloaded.
        StubServer.data().getAsJsonArray("stores")[1].asJsonObject.addProperty("agencyCode", "A002")
        a.find<SmartRefreshLayout>(R.id.store_refresh_layout).autoRefresh()
        waitFor { list.expandableListAdapter!!.getChildrenCount(0) == 1 }
        // Flat position 0 is the group row and opens merchant information; position 1 is its one
        // store and opens store information.
        list.performItemClick(null, 0, 0)
        assertEquals(MerchantInfoActivity::class.java.name, startedName())
        list.performItemClick(null, 1, 0)
        assertEquals(StoreInfoActivity::class.java.name, startedName())
        // press finds the create-store text in the group row and clicks it. The child row holds
        // the salesman-list text.
        assertTrue(press(list.expandableListAdapter!!.getGroupView(0, true, null, list), a.getString(R.string.createstore_str_title)))
        assertEquals(CreateStoreActivity::class.java.name, startedName())
        assertTrue(press(list.expandableListAdapter!!.getChildView(0, 0, true, null, list), a.getString(R.string.saleslist_str_title)))
        assertEquals(SalesmanListActivity::class.java.name, startedName())
        a.find<View>(R.id.btn_addagency).performClick()
        val join = nextStarted()
        assertEquals("Wang Fang", join.getStringExtra("agencyinfo_adminname"))
        assertEquals(JoinUploadFilesActivity::class.java.name, join.component!!.className)
    }

    @Test
    fun merchantInfoShowsAgencyModifiesAndGoesBack() {
        asUser("C004")
        // One protocol photo on A002 gives the image grid one cell to wait for.
        agency("A002").getAsJsonArray("cmccProtocolPhotos").add("/file/p1.jpg")
        val a = screen(MerchantInfoActivity::class.java, "agencyCode" to "A002", "exitapp" to "0")
        waitFor { a.find<DetailPageTextView>(R.id.merchant_name).getValue() == "Futian Phones Ltd." }
        waitFor { a.find<GridView>(R.id.staragent_imgs_grid).childCount == 1 }
        assertEquals(a.getString(R.string.merchantinfo_str_status_wait_complete), a.find<TextView>(R.id.merchant_status).text.toString())
        assertEquals(View.GONE, a.find<View>(R.id.authorization_image).visibility)
        // The toolbar's right image opens settings without finishing the screen. It is hidden when
        // C002 views A001, as the last line checks.
        a.toolBar.rightImg.performClick()
        assertEquals(SettingActivity::class.java.name, startedName())
        assertFalse(a.isFinishing)
        a.find<View>(R.id.mdify_btn).performClick()
        val join = launch(nextStarted()) as JoinUploadFilesActivity
        assertTrue(a.isFinishing)
        assertEquals("13900000002", join.find<CommonEditLayout>(R.id.legalman_phone).values)
        // Submitting with the prefilled legal-person phone unchanged is refused with the
        // join_str_bangdingphone toast. A new phone and company name then pass.
        join.find<View>(R.id.btn_submit).performClick()
        assertEquals(a.getString(R.string.join_str_bangdingphone), ShadowToast.getTextOfLatestToast())
        edit(join, R.id.legalman_phone, "13800000004")
        edit(join, R.id.company_name, "Futian Phones Group")
        join.find<View>(R.id.btn_submit).performClick()
        val next = nextStarted()
        assertEquals(JoinUploadAdditionalActivity::class.java.name, next.component!!.className)
        assertEquals("A002", next.getStringExtra("agencyCode"))
        // Submitting stores the new company name on A002 before the next screen opens.
        assertEquals("Futian Phones Group", agency("A002")["name"].asString)
        val b = screen(MerchantInfoActivity::class.java, "agencyCode" to "A002", "exitapp" to "0")
        b.onBackPressed()
        assertTrue(b.isFinishing)
        asUser("C002")
        assertEquals(View.GONE, screen(MerchantInfoActivity::class.java, "agencyCode" to "A001", "exitapp" to "0").toolBar.rightImg.visibility)
    }

    @Test
    fun merchantInfoRefreshEndsWithoutAgencyOrOnFailure() {
        asUser("C004")
        // Without an agencyCode there is nothing to load, so autoRefresh ends at once.
        val blank = screen(MerchantInfoActivity::class.java, "exitapp" to "0").find<SmartRefreshLayout>(R.id.smrl_merchantInfo)
        blank.autoRefresh()
        assertFalse(blank.isRefreshing)
        val a = screen(MerchantInfoActivity::class.java, "agencyCode" to "A001", "exitapp" to "0")
        waitFor { ShadowToast.getTextOfLatestToast() == "Agency not found" }
        // Clearing the toast lets the next wait see only this refresh's toast. The layout also
        // stops refreshing when the stub reports the failure.
        ShadowToast.reset()
        val layout = a.find<SmartRefreshLayout>(R.id.smrl_merchantInfo)
        layout.autoRefresh()
        waitFor { ShadowToast.getTextOfLatestToast() == "Agency not found" }
        assertFalse(layout.isRefreshing)
    }

    @Test
    fun templetShowsDialogOrSavesTemplate() {
        asUser("C002")
        val t = screen(JoinUploadFilesActivity::class.java, "exitapp" to "0").find<TempletTextView>(R.id.tt_tip)
        t.find<View>(R.id.tv_templet_link).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is AuthorizationDialog && ShadowDialog.getLatestDialog().isShowing)
        // With showDlg off and storage permissions granted, the same tap saves the template
        // instead and toasts save-ok.
        t.showDlg = false
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        t.find<View>(R.id.tv_templet_link).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == t.context.getString(R.string.authorization_str_save_ok) }
    }

    @Test
    fun newAgencyTakesIdCardsAndAuthorization() {
        asUser("C002")
        val a = screen(JoinUploadFilesActivity::class.java, "exitapp" to "0")
        edit(a, R.id.company_name, "Bao'an Phones")
        edit(a, R.id.bussiness_code, "91440300MA5DXXXX3C")
        edit(a, R.id.legalman_phone, "13900000009")
        pick(a.find(R.id.add_bussiness_code))
        pick(a.find(R.id.legalman_idcard_right))
        // Picking the ID front photo starts the ID-card result screen, and the test then posts
        // that screen's capture result itself.
        assertEquals("com.megvii.livenesslib.ui.IDCardImgResultActivity", startedName())
        val f = photo("id")
        EventBus.getDefault().post(CaptureImgBackResult(0, f.path, IdcardNavParcelable("Liu Yang", "440301198001011235")))
        waitFor { a.find<DetailPageTextView>(R.id.legalman_name).getValue() == "Liu Yang" }
        assertEquals(View.VISIBLE, a.find<View>(R.id.authorization_image).visibility)
        a.find<View>(R.id.btn_submit).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(a.getString(R.string.join_str_authorization_image)))
        pick(a.find(R.id.authorization_image))
        a.find<View>(R.id.btn_submit).performClick()
        val next = nextStarted()
        assertEquals(JoinUploadAdditionalActivity::class.java.name, next.component!!.className)
        // The new agency's code comes back as the agencyCode extra, and the stub record under it
        // has the typed name.
        assertEquals("Bao'an Phones", agency(next.getStringExtra("agencyCode")!!)["name"].asString)
    }

    @Test
    fun additionalPapersNeedFirstProtocolPhoto() {
        asUser("C004")
        val a = screen(JoinUploadAdditionalActivity::class.java, "agencyCode" to "A002")
        a.find<View>(R.id.submit_agency_info).performClick()
        // Without a protocol photo, submit is refused.
        assertEquals(a.getString(R.string.join_str_staragent_imgs_isnull), ShadowToast.getTextOfLatestToast())
        val b = screen(JoinUploadAdditionalActivity::class.java, "agencyCode" to "A002")
        val grid = b.find<GridView>(R.id.staragent_grid)
        // The second pick, on the cell now showing the first photo, replaces it.
        repeat(2) { pick(grid.adapter!!.getView(0, null, grid).find(R.id.griditem_addImgBtn)) }
        b.find<View>(R.id.submit_agency_info).performClick()
        val next = nextStarted()
        assertEquals(MerchantInfoActivity::class.java.name, next.component!!.className)
        // Submitting sets A002's status to 60 and keeps one protocol photo, the one from the
        // replacing pick.
        assertEquals("60", agency("A002")["status"].asString)
        assertEquals(1, agency("A002").getAsJsonArray("cmccProtocolPhotos").size())
    }

    @Test
    fun administratorPhoneChangeLogsOut() {
        asUser("C002")
        val a = screen(AdministratorPhoneChangeActivity::class.java)
        edit(a, R.id.comm_phoneInput, "13800000009")
        a.find<CommonEditLayout>(R.id.comm_code).rightBtn.performClick()
        // The code read back from StubServer.lastSmsCode for that number is what gets typed in.
        waitFor { StubServer.lastSmsCode("13800000009") != null }
        edit(a, R.id.comm_code, StubServer.lastSmsCode("13800000009"))
        a.find<View>(R.id.btn_ok).performClick()
        // Success clears userInfo and stores the new phone on users[1].
        waitFor { BaseApplication.app.userInfo == null }
        assertEquals("13800000009", StubServer.data().getAsJsonArray("users")[1].asJsonObject["phone"].asString)
    }

    @Test
    fun administratorChangeRejectsOwnPhoneThenSends() {
        asUser("C002")
        val a = screen(AdministratorChangeActivity::class.java)
        val list = a.find<ListView>(R.id.listview_agency)
        waitFor { list.adapter?.count == 1 }
        val row = list.adapter!!.getView(0, null, list)
        row.performClick()
        row.find<View>(R.id.tv_upload).performClick()
        // The authorization photo goes to onImagePicked for the row's upload view.
        photo("auth").let { a.onImagePicked(row.find(R.id.tv_upload), it.path, it, "1") }
        // Each ID side gets an image pick followed by a capture result; only side 0 carries ID
        // fields.
        for ((id, side) in listOf(R.id.adminchange_idcard_right to 0, R.id.adminchange_idcard_back to 1)) {
            val f = photo("id")
            a.onImagePicked(a.find(id), f.path, f, "1")
            EventBus.getDefault().post(CaptureImgBackResult(side, f.path, if (side == 0) IdcardNavParcelable("Liu Yang", "440301198001011235") else null))
        }
        // Entering the current administrator's phone is refused as the same number. A different
        // number submits and finishes the screen.
        edit(a, R.id.admin_phoneInput, "13800000002")
        a.find<View>(R.id.btn_changesubmit).performClick()
        assertEquals(a.getString(R.string.store_str_adminchange_phone_is_same), ShadowToast.getTextOfLatestToast())
        edit(a, R.id.admin_phoneInput, "13800000019")
        a.find<View>(R.id.btn_changesubmit).performClick()
        waitFor { a.isFinishing }
        assertEquals(a.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast())
    }
}
