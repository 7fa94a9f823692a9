/*
 * Robolectric tests cover the order list's tabs and paging, where each row leads, OrderPresenter's
 * status rules, the order detail screen with its return action, and uploading then modifying
 * vouchers. All of them run against the stub server as clerk C001. Two helpers reach private
 * members by reflection. pullUp calls SmartRefreshLayout's startLoadMore in place of a drag, and
 * pick calls an AddImageBtn's stored listener as if an image had been chosen.
 */
package com.torlenor.sxgphone.order

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.nextStarted
import com.torlenor.sxgphone.order.mvp.OrderPresenter
import com.torlenor.sxgphone.order.pojo.OrderDetail
import com.torlenor.sxgphone.order.ui.OrderDetailActivity
import com.torlenor.sxgphone.order.ui.OrderListActivity
import com.torlenor.sxgphone.order.ui.UploadOrderVoucherActivity
import com.torlenor.sxgphone.useStubServer
import com.torlenor.sxgphone.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stub.server.StubServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class OrderListTest {
    @Before
    fun setUp() {
        useStubServer()
        clerk("C001")
    }

    /**
     * Gson's fromJson on a String reads leniently, which lets statusRules write orders with
     * unquoted keys and single-quoted values.
     */
    private fun order(json: String) = com.torlenor.sxgphone.common.BaseApplication.gson.fromJson(json, OrderDetail::class.java)

    /** The user's pull-up on the refresh layout. */
    private fun pullUp(l: SmartRefreshLayout) = SmartRefreshLayout::class.java.getDeclaredMethod("startLoadMore").apply { isAccessible = true }.invoke(l)

    /**
     * Writes a fresh three-byte file, then reads the button's private selectedListener and passes
     * it the file's path and File, as an image pick would.
     */
    private fun pick(btn: AddImageBtn, name: String) {
        val f = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val l = AddImageBtn::class.java.getDeclaredField("selectedListener").apply { isAccessible = true }.get(btn) as AddImageBtn.ImageSelectedListener
        l.handleImageSelect(btn, f.path, f, "1")
    }

    @Test
    fun listTabsAndPaging() {
        val orders = StubServer.data().getAsJsonArray("orders")
        // Adds twelve copies of SXG0002 with ids 7 to 18 and refIds X7 to X18. Together with the
        // two orders rowsOpenWhatTheStatusCallsFor shows, that makes 14 in this tab: a first page
        // of 10, then 4 more on pull-up.
        for (i in 7..18) orders.add(orderOf("SXG0002").deepCopy().apply { addProperty("id", i); addProperty("refId", "X$i") })
        val a = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val list = a.requireViewById<ListView>(R.id.orderListView)
        val refresh = a.requireViewById<SmartRefreshLayout>(R.id.refreshLayout)
        waitFor { list.adapter.count == 10 }
        val row = list.adapter.getView(0, null, list)
        assertEquals(str(R.string.order_list_str_wait_customer_recordaudio), row.requireViewById<TextView>(R.id.order_item_status).text.toString())
        pullUp(refresh)
        waitFor { list.adapter.count == 14 && !refresh.isLoading }
        pullUp(refresh)
        // With all 14 loaded, a further pull-up leaves the layout not loading.
        assertFalse(refresh.isLoading)
        // onTabSelected is called directly with the third tab, which lists only SXG0005.
        a.onTabSelected(a.requireViewById<android.support.design.widget.TabLayout>(R.id.orderlistTablayout).getTabAt(2)!!)
        waitFor { list.adapter.count == 1 }
        assertEquals("SXG0005", (list.adapter.getItem(0) as OrderDetail).refId)
    }

    @Test
    fun rowsOpenWhatTheStatusCallsFor() {
        val a = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val list = a.requireViewById<ListView>(R.id.orderListView)
        waitFor { list.adapter.count == 2 }
        // Row 0, SXG0003, opens voucher upload with its refId. Row 1, SXG0002, opens the customer
        // notification screen.
        list.adapter.getView(0, null, list).performClick()
        val voucher = nextStarted()
        assertEquals(UploadOrderVoucherActivity::class.java.name, voucher.component!!.className)
        assertEquals("SXG0003", voucher.getStringExtra("refId"))
        list.adapter.getView(1, null, list).performClick()
        assertTrue(nextStarted().component!!.className.endsWith("CustomerNotificationActivity"))
        // After SXG0002's status becomes 00 and onRefresh reloads the list, the same row opens
        // CreateOrderActivity on that refId instead.
        orderOf("SXG0002").addProperty("status", "00")
        a.onRefresh(a.requireViewById<SmartRefreshLayout>(R.id.refreshLayout))
        waitFor { (list.adapter.getItem(1) as OrderDetail).status == "00" }
        list.adapter.getView(1, null, list).performClick()
        val edit = nextStarted()
        assertTrue(edit.component!!.className.endsWith("CreateOrderActivity"))
        assertEquals("SXG0002", edit.getStringExtra("refId"))
    }

    @Test
    fun statusRules() {
        val p = OrderPresenter(RuntimeEnvironment.getApplication())
        // now is formatted in the layout auditTime uses, so the first order counts as audited just
        // now. The same order is not recent if audited in 2000 or owned by clerk C002.
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        assertTrue(p.isRecentlyAudited(order("{clerkCode:'C001',status:'320',auditTime:'$now'}")))
        assertFalse(p.isRecentlyAudited(order("{clerkCode:'C001',status:'320',auditTime:'2000-01-01 00:00:00'}")))
        assertFalse(p.isRecentlyAudited(order("{clerkCode:'C002',status:'320',auditTime:'$now'}")))
        assertTrue(p.isReturnable(order("{clerkCode:'C001',status:'101'}")))
        assertFalse(p.isWaitUpload(order("{clerkCode:'C002',status:'202'}")))
        // An unknown status code gets an empty label.
        assertEquals("", p.getStatusText("999"))
    }

    @Test
    fun detailWithAgreementPhotosAndReturn() {
        orderOf("SXG0004").add("protocols", com.google.gson.JsonArray().apply { add("/file/p1.jpg") })
        val a = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("refId", "SXG0004")).setup().get()
        waitFor { a.requireViewById<DetailPageTextView>(R.id.consumer_name).getValue() == "Feng Yi" }
        // The detail screen masks the middle four digits of the phone.
        assertEquals("137****0004", a.requireViewById<DetailPageTextView>(R.id.consumer_phone).getValue())
        a.requireViewById<View>(R.id.iv_voucher_img).performClick()
        assertTrue(nextStarted().component!!.className.endsWith("PagerImageActivity"))
        val grid = a.requireViewById<android.widget.GridView>(R.id.gs_protocol_pics)
        waitFor { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        assertTrue(nextStarted().component!!.className.endsWith("PagerImageActivity"))
        assertEquals(View.GONE, a.requireViewById<Button>(R.id.cancel_order).visibility)
        val ret = a.requireViewById<Button>(R.id.return_goods)
        assertEquals(View.VISIBLE, ret.visibility)
        // The screen's presenter showed the return dialog for another order first.
        val p = OrderDetailActivity::class.java.getDeclaredField("presenter").apply { isAccessible = true }.get(a) as OrderPresenter
        p.showReturnDialog("SXG0001")
        ShadowDialog.getLatestDialog().cancel()
        // The cancelled dialog must not carry SXG0001 over. Confirming the return on this screen
        // changes SXG0004 to 301, and SXG0001 is checked at 310.
        ret.performClick()
        ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.positiveBtn).performClick()
        // The return button turns disabled once the request is done, which ends the wait.
        waitFor { !ret.isEnabled }
        assertEquals("301", orderOf("SXG0004")["status"].asString)
        assertEquals("310", orderOf("SXG0001")["status"].asString)
    }

    @Test
    fun uploadVoucherThenModify() {
        val a = Robolectric.buildActivity(UploadOrderVoucherActivity::class.java, Intent().putExtra("refId", "SXG0003")).setup().get()
        // The wait ends once loading the order has hidden the IMEI field.
        waitFor { a.requireViewById<View>(R.id.device_imei).visibility == View.GONE }
        val submit = a.requireViewById<Button>(R.id.submit_voucher)
        // Submit checks the notice image, then the agreement photos, and toasts the first one that
        // is missing.
        submit.performClick()
        assertEquals(str(R.string.ordervoucher_str_noticeimg_null), ShadowToast.getTextOfLatestToast())
        pick(a.requireViewById(R.id.notice_image), "n.jpg")
        submit.performClick()
        assertEquals(str(R.string.ordervoucher_str_agreement_img_null), ShadowToast.getTextOfLatestToast())
        val grid = a.requireViewById<android.widget.GridView>(R.id.rc_imgs)
        pick(grid.adapter.getView(0, null, grid).requireViewById(R.id.aib_upload_voucheritem), "p1.jpg")
        // Picking again on the photo's cell replaces that photo.
        pick(grid.adapter.getView(0, null, grid).requireViewById(R.id.aib_upload_voucheritem), "p2.jpg")
        a.requireViewById<CommonEditLayout>(R.id.contract_phone).values = "13911112222"
        submit.performClick()
        waitFor { a.isFinishing }
        val o: JsonObject = orderOf("SXG0003")
        assertEquals("30", o["status"].asString)
        // Exactly one protocol is stored, since the second pick on the same cell replaced the
        // first.
        assertEquals(1, o.getAsJsonArray("protocols").size())
        // Opening with ifModifyVouchers loads the stored voucher data back, shown by the saved
        // contract phone.
        val m = Robolectric.buildActivity(UploadOrderVoucherActivity::class.java,
            Intent().putExtra("refId", "SXG0003").putExtra("ifModifyVouchers", true)).setup().get()
        waitFor { m.requireViewById<CommonEditLayout>(R.id.contract_phone).values == "13911112222" }
    }
}
