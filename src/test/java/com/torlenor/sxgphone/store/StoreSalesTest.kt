/*
 * Robolectric tests run against the stub server as user C002. They cover store information with
 * its SMS check, creating a store, the salesman list, adding and editing salesmen, and the sales
 * figure screens. Helpers walk view trees: press clicks the view showing a given text, and wheel
 * finds a WheelView inside a dialog. Pull-ups here use real MotionEvents on the refresh layout
 * after the list is scrolled to its end, and the main Looper is idled where the screens post work.
 */
package com.torlenor.sxgphone.store

import android.content.Intent
import android.support.design.widget.TabLayout
import android.os.Looper
import android.view.MotionEvent
import cn.qqtheme.framework.widget.WheelView
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.view.View
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import android.widget.ToggleButton
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.megvii.livenesslib.pojo.IdcardNavParcelable
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.launch
import com.torlenor.sxgphone.nextStarted
import com.torlenor.sxgphone.store.pojo.SalesmanInfo
import com.torlenor.sxgphone.store.pojo.StoreInfo
import com.torlenor.sxgphone.store.ui.*
import com.torlenor.sxgphone.useStubServer
import com.torlenor.sxgphone.waitFor
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.time.DayOfWeek
import java.time.LocalDate

/**
 * Searches depth first and clicks the first TextView whose text equals text. performClick returns
 * true only when a click listener ran, so a matching view without one lets the search go on. The
 * result is false when nothing was clicked.
 */
fun press(v: View, text: String): Boolean =
    if (v is TextView && v.text.toString() == text) v.performClick() else v is ViewGroup && (0 until v.childCount).any { press(v.getChildAt(it), text) }

/**
 * Searches depth first and returns the first WheelView found, or null when there is none.
 */
fun wheel(v: View): View? = if (v is WheelView) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { wheel(g.getChildAt(it)) } }

fun row(kind: String, key: String, code: String) = agencyOrUser(kind, key, code)

@RunWith(RobolectricTestRunner::class)
class StoreSalesTest {
    @Before
    fun setUp() = useStubServer()

    @Test
    fun storeInfoPhoneCheckThenAccountChange() {
        asUser("C002")
        val info = BaseApplication.gson.fromJson(row("stores", "storeCode", "S001"), StoreInfo::class.java)
        // StoreInfo is built from stub record S001. CorporationPhone is the number the SMS code
        // goes to, as the waits on that number show.
        val a = Robolectric.buildActivity(StoreInfoActivity::class.java, Intent().putExtra("storeInfo", info).putExtra("CorporationPhone", "13900000001")).setup().get()
        assertEquals("Nanshan Store", a.find<DetailPageTextView>(R.id.store_name).getValue())
        a.find<View>(R.id.btn_modifyaccount).performClick()
        val check = launch(nextStarted())
        val code = check.find<CommonEditLayout>(R.id.cel_code)
        assertTrue(press(code, check.getString(R.string.login_str_get_code)))
        // The wait also needs the get-code button disabled after sending.
        waitFor { StubServer.lastSmsCode("13900000001") != null && !code.rightBtn.isEnabled }
        code.setValues("000000")
        check.find<View>(R.id.btn_check).performClick()
        // A wrong code brings the stub's Wrong SMS code toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "Wrong SMS code" }
        code.setValues(StubServer.lastSmsCode("13900000001"))
        check.find<View>(R.id.btn_check).performClick()
        val form = launch(nextStarted())
        assertTrue(form is CreateStoreActivity)
        // An emptied bank account keeps the form open. Filling the account, clear code and
        // permission photo lets it save and finish.
        edit(form, R.id.comm_bankAccount, "")
        form.find<View>(R.id.submit_create_store).performClick()
        assertFalse(form.isFinishing)
        edit(form, R.id.comm_bankAccount, "6222000000000099")
        edit(form, R.id.comm_bankClearCode, "102100099996")
        pick(form.find(R.id.ait_accountPermissionPhoto))
        form.find<View>(R.id.submit_create_store).performClick()
        waitFor { form.isFinishing }
        assertEquals("6222000000000099", row("stores", "storeCode", "S001")["bankAccount"].asString)
        assertEquals("102100099996", row("stores", "storeCode", "S001")["bankClearCode"].asString)
    }

    @Test
    fun createStoreChecksFormAndAppearsInList() {
        asUser("C002")
        val a = Robolectric.buildActivity(CreateStoreActivity::class.java, Intent().putExtra("agencyCode", "A001")).setup().get()
        a.find<View>(R.id.submit_create_store).performClick()
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(a.getString(R.string.storeinfo_str_storename)))
        edit(a, R.id.store_name, "Bao'an Store")
        edit(a, R.id.comm_ed_adress_detail, "2 Bao'an Road")
        for (id in listOf(R.id.st_ssq, R.id.st_bankname, R.id.st_bankaddress)) {
            // The click sits inside the waited condition, so it repeats until a dialog containing
            // a wheel is showing. A touch down and up on the wheel and 300 ms of main Looper
            // idling then come before OK is pressed.
            waitFor { a.find<View>(id).performClick(); ShadowDialog.getLatestDialog()?.let { it.isShowing && wheel(it.window!!.decorView) != null } == true }
            val w = wheel(ShadowDialog.getLatestDialog().window!!.decorView)!!
            for (act in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) w.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, 1f, 1f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            press(ShadowDialog.getLatestDialog().window!!.decorView, a.getString(android.R.string.ok))
        }
        edit(a, R.id.comm_bankAccountName, "Wang Fang")
        edit(a, R.id.comm_bankAccount, "6222000000000077")
        edit(a, R.id.comm_bankClearCode, "102100099997")
        val grid = a.find<GridView>(R.id.rc_storeheadpic)
        // All four head-picture cells get a photo.
        for (i in 0 until 4) pick(grid.adapter!!.getView(i, null, grid).find(R.id.aib_storeheadpic))
        a.find<View>(R.id.submit_create_store).performClick()
        waitFor { a.isFinishing }
        // The stored bank name is whatever the bank wheel held when OK was pressed.
        assertEquals("中国工商银行", row("stores", "name", "Bao'an Store")["bankName"].asString)
        assertEquals("102100099997", row("stores", "name", "Bao'an Store")["bankClearCode"].asString)
    }

    @Test
    fun salesmenToggleDeleteDetailAndAdd() {
        asUser("C002")
        // The nine extra users at S001 give the list more than one page.
        repeat(9) { StubServer.data().getAsJsonArray("users").add(JsonObject().apply { addProperty("clerkCode", "X$it"); addProperty("storeCode", "S001"); addProperty("name", "N$it") }) }
        val a = Robolectric.buildActivity(SalesmanListActivity::class.java, Intent().putExtra("storeCode", "S001")).setup().get()
        val list = a.find<ListView>(R.id.salesman_listview)
        waitFor { list.adapter!!.count == 10 }
        val r0 = list.adapter!!.getView(0, null, list)
        // An 18-digit cert number shows its first 4 digits, 10 asterisks and its last 4.
        assertEquals("4403**********1234", r0.find<TextView>(R.id.salesman_certno).text.toString())
        // Toggling row 0 disables C001 and sets its stored status to 0.
        r0.find<View>(R.id.salesman_toggle).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == a.getString(R.string.saleslist_str_has_disabled) }
        assertEquals("0", row("users", "clerkCode", "C001")["status"].asString)
        // A row bound again shows the new state.
        assertFalse(list.adapter!!.getView(0, null, list).find<ToggleButton>(R.id.salesman_toggle).isChecked)
        list.adapter!!.getView(2, null, list).find<View>(R.id.btn_del).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn)!!.performClick()
        // The list reloads after the deletion, and shows C003 disabled.
        waitFor { (list.adapter!!.getItem(2) as SalesmanInfo).status == "0" }
        list.adapter!!.getView(0, null, list).performClick()
        assertEquals(SalesDetailActivity::class.java.name, startedName())
        a.find<View>(R.id.add_sales_btn).performClick()
        assertEquals(AddSalesmanActivity::class.java.name, startedName())
        // Scrolling to the end and then dragging from y 500 to 100 on the refresh layout mimics a
        // user's pull-up. The next page brings the count to 12.
        list.setSelection(9)
        shadowOf(Looper.getMainLooper()).idle()
        list.scrollListBy(10000)
        val layout = a.find<SmartRefreshLayout>(R.id.salesman_refresh_layout)
        for ((act, y) in listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
            layout.onTouchEvent(MotionEvent.obtain(0, 0, act, 10f, y, 0))
        waitFor { list.adapter!!.count == 12 }
        list.adapter!!.getView(11, null, list).find<View>(R.id.btn_del).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveBtn)!!.performClick()
        waitFor { list.adapter!!.count != 12 }
        val codes = (0 until list.adapter!!.count).map { (list.adapter!!.getItem(it) as SalesmanInfo).clerkCode }
        // After a delete on the second page and the reload, no clerk code may appear twice.
        assertEquals(codes.distinct(), codes)
    }

    @Test
    fun addSalesmanChecksAgeThenAdds() {
        asUser("C002")
        val a = Robolectric.buildActivity(AddSalesmanActivity::class.java, Intent().putExtra("storeCode", "S001")).setup().get()
        pick(a.find(R.id.addbtn_idcard))
        val f = photo("id")
        // A 2015 birthday is refused by the age check. Reposting the ID with a 1990 birthday lets
        // the same form submit.
        EventBus.getDefault().post(CaptureImgBackResult(0, f.path, IdcardNavParcelable(name = "Ma Li", idcardNo = "440301201501011234", birthday = "2015-01-01")))
        waitFor { a.find<DetailPageTextView>(R.id.tv_sales_name).getValue() == "Ma Li" }
        edit(a, R.id.cl_sales_phone, "13800000077")
        a.find<View>(R.id.submit_btn).performClick()
        assertEquals(a.getString(R.string.add_salesman_str_age_not_avaliable), ShadowToast.getTextOfLatestToast())
        EventBus.getDefault().post(CaptureImgBackResult(0, f.path, IdcardNavParcelable(name = "Ma Li", idcardNo = "440301199001011239", birthday = "1990-01-01")))
        a.find<View>(R.id.submit_btn).performClick()
        waitFor { a.isFinishing }
        assertEquals("Ma Li", row("users", "phone", "13800000077")["name"].asString)
    }

    @Test
    fun salesmanDetailChangesPhoneButNotOwn() {
        asUser("C002")
        fun detail(code: String) = Robolectric.buildActivity(SalesDetailActivity::class.java,
            Intent().putExtra("salesInfo", BaseApplication.gson.fromJson(row("users", "clerkCode", code), SalesmanInfo::class.java))).setup().get()
        // The signed-in user's own phone field is disabled.
        assertFalse(detail("C002").find<CommonEditLayout>(R.id.phone).editText.isEnabled)
        val a = detail("C001")
        edit(a, R.id.phone, "13800000066")
        // The toolbar's right button saves the new phone and finishes the screen.
        a.toolBar.rightBtn.performClick()
        waitFor { a.isFinishing }
        assertEquals("13800000066", row("users", "clerkCode", "C001")["phone"].asString)
    }

    @Test
    fun salesFiguresByPeriodStoreAndClerk() {
        asUser("C002")
        val a = Robolectric.buildActivity(AllStoresTradesActivity::class.java).setup().get()
        fun value(id: Int) = a.find<View>(id).find<TextView>(R.id.salescore_textview_value).text.toString()
        waitFor { value(R.id.todayScore) == "2000" }
        assertEquals("1", value(R.id.todayOrdernum))
        val tabs = a.find<TabLayout>(R.id.dateTablayout)
        // Today reads 2000 from one order. The week reads 5000 unless today is Monday, when the
        // week holds only today and reads 2000. The month works the same way unless today is the
        // first.
        val week = if (LocalDate.now().dayOfWeek != DayOfWeek.MONDAY) "5000" else "2000"
        tabs.getTabAt(1)!!.select()
        waitFor { value(R.id.todayScore) == week }
        assertEquals(a.getString(R.string.storetrades_str_week_agingmoney), a.find<View>(R.id.todayScore).find<TextView>(R.id.salescore_textview_title).text.toString())
        tabs.getTabAt(2)!!.select()
        waitFor { value(R.id.todayScore) == if (LocalDate.now().dayOfMonth > 1) "5000" else "2000" }
        val list = a.find<ListView>(R.id.storeListView)
        list.adapter!!.getView(1, null, list).performClick()
        val store = launch(nextStarted())
        assertTrue(store is StoreTradesActivity)
        // Eleven orders with status 320 and 100 each are added for C001, dated 2 to 12 days back.
        // They add rows without changing today's 2000.
        for (d in 2L..12L) StubServer.data().getAsJsonArray("orders").add(JsonObject().apply {
            addProperty("clerkCode", "C001"); addProperty("storeCode", "S001"); addProperty("status", "320"); addProperty("loanAmount", "100")
            addProperty("createTime", "${LocalDate.now().minusDays(d)} 10:00:00") })
        val clerks = store.find<ListView>(R.id.storeListView)
        waitFor { clerks.adapter!!.count > 1 }
        clerks.adapter!!.getView(1, null, clerks).performClick()
        val person = launch(nextStarted())
        assertTrue(person is SalesAchievementActivity)
        val rows = person.find<ListView>(R.id.performance_list)
        // The first page has 10 rows; the pull-up below brings the list to 13.
        waitFor { rows.adapter!!.count == 10 }
        assertEquals("2000", person.find<View>(R.id.today_score).find<TextView>(R.id.salescore_textview_value).text.toString())
        rows.setSelection(9)
        shadowOf(Looper.getMainLooper()).idle()
        rows.scrollListBy(10000)
        val layout = person.find<SmartRefreshLayout>(R.id.refresh_layout)
        for ((act, y) in listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
            layout.onTouchEvent(MotionEvent.obtain(0, 0, act, 10f, y, 0))
        waitFor { rows.adapter!!.count == 13 }
    }
}
