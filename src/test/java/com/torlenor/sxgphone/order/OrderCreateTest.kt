/*
 * Robolectric tests drive the order screens against the stub server: plan preview, creating an
 * order, the checks that block a submit, resubmitting over an open order, editing a stored order
 * and the supported-bank list. setUp selects the stub server, signs in clerk C001 and empties the
 * lists held in the shared OrderState. The form helper completes CreateOrderActivity in three
 * steps: it posts capture results on EventBus, delivers the liveness result and answers each
 * picker. Tests then submit and read the stored orders back through orderOf.
 */
package com.torlenor.sxgphone.order

import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.megvii.livenesslib.pojo.BankCardNavParcelable
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.megvii.livenesslib.pojo.IdcardNavParcelable
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.pojo.GlobalUserInfo
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.ui.widget.OptionItem
import com.torlenor.sxgphone.common.ui.widget.SpinnerTextView
import com.torlenor.sxgphone.launch
import com.torlenor.sxgphone.nextStarted
import com.torlenor.sxgphone.order.ui.CreateOrderActivity
import com.torlenor.sxgphone.order.ui.PlanPreviewActivity
import com.torlenor.sxgphone.order.ui.QRCodeActivity
import com.torlenor.sxgphone.order.ui.SupportBankListActivity
import com.torlenor.sxgphone.useStubServer
import com.torlenor.sxgphone.waitFor
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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
 * Returns the JSON object held in the stub data's orders array, so addProperty or remove on it
 * changes the stub data itself. first throws NoSuchElementException when no order has the refId.
 */
fun orderOf(refId: String) = StubServer.data().getAsJsonArray("orders").map { it.asJsonObject }.first { it["refId"].asString == refId }

/**
 * Signs in as the stub user with this clerk code by converting that user's JSON with the app's
 * Gson. An unknown code throws before userInfo changes.
 */
fun clerk(code: String) {
    val u = StubServer.data().getAsJsonArray("users").map { it.asJsonObject }.first { it["clerkCode"].asString == code }
    BaseApplication.app.userInfo = BaseApplication.gson.fromJson(u, GlobalUserInfo::class.java)
}

fun str(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

@RunWith(RobolectricTestRunner::class)
class OrderCreateTest {
    @Before
    fun setUp() {
        useStubServer()
        clerk("C001")
        // OrderState.instance outlives a single test. Lists left by an earlier test would satisfy
        // the waits on devices.isNotEmpty() and mealTypes.size == 2 before the new screen had
        // loaded anything.
        OrderState.instance.devices = ArrayList()
        OrderState.instance.mealTypes = ArrayList()
    }

    // Overwrites the named cache file with three bytes, so each capture and liveness result points
    // at a file that exists.
    private fun file(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(byteArrayOf(1, 2, 3)) }

    private fun CreateOrderActivity.pick(id: Int, item: OptionItem, pos: Int) {
        requireViewById<android.view.View>(id).performClick()
        onOptionPicked(item, pos)
    }

    /** Opens the form with the ID front/back, bank card and a passed liveness check in place, Mate 60 on P001. */
    private fun form(phone: String = "13900000009", certNo: String = "440301199909099999"): CreateOrderActivity {
        val a = Robolectric.buildActivity(CreateOrderActivity::class.java).setup().get()
        // setUp emptied the device list, so a non-empty list means this activity's own load has
        // finished. The device picks below rely on that list.
        waitFor { OrderState.instance.devices.isNotEmpty() }
        val bus = EventBus.getDefault()
        // The first argument, 0, 1 or 2, goes with the ID-card fields, no fields and the bank-card
        // fields in turn. certNo lets a test vary the ID number.
        bus.post(CaptureImgBackResult(0, file("f.jpg").path, IdcardNavParcelable("Sun Li", certNo, "Shenzhen", "F", "Han")))
        bus.post(CaptureImgBackResult(1, file("b.jpg").path))
        bus.post(CaptureImgBackResult(2, file("c.jpg").path, null, BankCardNavParcelable("Sun Li", "6222000000009999", "ICBC")))
        // Delivers the liveness outcome as an activity result whose extras carry a resultCode and
        // the path of the best image.
        shadowOf(a).callOnActivityResult(1000, -1, Intent().putExtra("resultCode", -1).putExtra("bestImageFile", file("live.jpg").path))
        // Picks follow the form's order: package, device group, brand, then model.
        a.pick(R.id.package_picker, OptionItem("P001", "12-term subsidy"), 0)
        a.pick(R.id.device_group, OptionItem("\u624b\u673a", "\u624b\u673a"), 0)
        a.pick(R.id.device_brand, OptionItem("Huawei", "Huawei"), 0)
        a.pick(R.id.device_picker, OptionItem("1", "Mate 60"), 0)
        a.requireViewById<CommonEditLayout>(R.id.consumer_phone).values = phone
        a.requireViewById<CommonEditLayout>(R.id.device_amount).values = "5999"
        return a
    }

    private fun submit(a: CreateOrderActivity) = a.requireViewById<Button>(R.id.generate_qrcode_btn).performClick()

    @Test
    fun previewPlanThenApply() {
        val a = Robolectric.buildActivity(PlanPreviewActivity::class.java).setup().get()
        // Calculate checks the package before the amount, so each missing field gets its own toast
        // in turn.
        a.requireViewById<Button>(R.id.btn_calculate).performClick()
        assertEquals(str(R.string.create_order_str_plnpreview_package_notpick), ShadowToast.getTextOfLatestToast())
        waitFor { OrderState.instance.mealTypes.size == 2 }
        a.requireViewById<android.view.View>(R.id.package_tc).performClick()
        a.onOptionPicked(OptionItem("P001", "12-term subsidy"), 0)
        a.requireViewById<Button>(R.id.btn_calculate).performClick()
        assertEquals(str(R.string.create_order_str_plnpreview_loanamount_isnull), ShadowToast.getTextOfLatestToast())
        a.requireViewById<CommonEditLayout>(R.id.commed_amount).values = "2400"
        a.requireViewById<Button>(R.id.btn_calculate).performClick()
        val rows = a.requireViewById<ListView>(R.id.result_listview)
        waitFor { rows.adapter.count == 5 }
        // Five rows mean the calculation returned. Row 3 shows 200.00, which matches 2400 spread
        // over the 12 terms named in P001's label.
        assertEquals("200.00", (rows.adapter.getView(3, null, rows) as DetailPageTextView).getValue())
        a.requireViewById<Button>(R.id.btn_goapply).performClick()
        val next = nextStarted()
        assertEquals(CreateOrderActivity::class.java.name, next.component!!.className)
        assertEquals("P001", next.getStringExtra("planpreselectedpackagecodeid"))
    }

    @Test
    fun createOrderShowsQrCode() {
        val a = form()
        // The loan amount comes prefilled from the form's choices; this test never types it.
        assertEquals("5000.0", a.requireViewById<CommonEditLayout>(R.id.loan_amount).values)
        submit(a)
        val qr = launch(nextStarted()) as QRCodeActivity
        val refId = qr.refId!!
        assertEquals("Sun Li", orderOf(refId)["customerName"].asString)
        assertNotNull((qr.requireViewById<ImageView>(R.id.qrcode).drawable))
        qr.requireViewById<Button>(R.id.order_list).performClick()
        assertTrue(nextStarted().component!!.className.endsWith("OrderListActivity"))
    }

    @Test
    fun amountRulesAndFormChecks() {
        val a = form()
        val loan = a.requireViewById<CommonEditLayout>(R.id.loan_amount)
        // Only the loan amount changes between passes: 6000 is refused as above the package amount
        // and 500 as below it.
        for ((v, msg) in listOf("6000" to R.string.order_str_loanamount_heigher_packageamount, "500" to R.string.order_str_loanamount_lower_packageamount)) {
            loan.values = v
            submit(a)
            assertEquals(str(msg), ShadowToast.getTextOfLatestToast())
        }
        // 3000 fits the package but exceeds the 2000 device price, so the goods-price check fires
        // instead.
        loan.values = "3000"
        a.requireViewById<CommonEditLayout>(R.id.device_amount).values = "2000"
        submit(a)
        assertEquals(str(R.string.order_str_loanamount_heigher_goods_price), ShadowToast.getTextOfLatestToast())
        OrderState.instance.devices = ArrayList()
        val fresh = Robolectric.buildActivity(CreateOrderActivity::class.java).setup().get()
        waitFor { OrderState.instance.devices.isNotEmpty() }
        submit(fresh)
        // A form with no captures fails first on the ID front image. The toast joins the generic
        // missing-file hint with that image's label.
        assertEquals(str(R.string.submit_file_null_hint) + str(R.string.create_order_str_idcard_right_img), ShadowToast.getTextOfLatestToast())
        // Nothing in this test has read the started-activity queue, so null means that neither the
        // refused submits nor anything before them started a screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun resubmitOverOpenOrderFailsTheOldOne() {
        // Using the phone of open order SXG0002 makes submit show a dialog. Confirming it sets
        // SXG0002's status to 400 and stores the new order with that phone.
        val a = form(phone = "13700000002")
        submit(a)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.positiveBtn).performClick()
        val qr = launch(nextStarted()) as QRCodeActivity
        assertEquals("400", orderOf("SXG0002")["status"].asString)
        assertEquals("13700000002", orderOf(qr.refId!!)["customerPhone"].asString)
    }

    @Test
    fun editOrderSendsUpdate() {
        // The edit form shows nation, gender, address and phone model, so SXG0002 gets these
        // before the screen opens.
        orderOf("SXG0002").apply {
            addProperty("customerNation", "Han"); addProperty("customerGender", "F"); addProperty("customerHomeAddress", "Shenzhen")
            addProperty("phoneModel", "Xiaomi")
        }
        // A refId extra opens the form on that stored order. Its customer name Wu Lan appearing
        // marks the load as done.
        val a = Robolectric.buildActivity(CreateOrderActivity::class.java, Intent().putExtra("refId", "SXG0002")).setup().get()
        waitFor { a.requireViewById<DetailPageTextView>(R.id.idcard_name).getValue() == "Wu Lan" }
        a.requireViewById<CommonEditLayout>(R.id.loan_amount).values = "2500"
        submit(a)
        assertEquals(QRCodeActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("2500", orderOf("SXG0002")["loanAmount"].asString)
    }

    @Test
    fun editOrderWithoutDeviceIdFillsDeviceFields() {
        // When only phoneModel is stored, the brand, model and price fields are still filled:
        // Xiaomi, Xiaomi 14 and 3999.
        orderOf("SXG0002").apply { remove("deviceId"); addProperty("phoneModel", "Xiaomi") }
        val a = Robolectric.buildActivity(CreateOrderActivity::class.java, Intent().putExtra("refId", "SXG0002")).setup().get()
        waitFor { a.requireViewById<DetailPageTextView>(R.id.idcard_name).getValue() == "Wu Lan" }
        assertEquals("Xiaomi", a.requireViewById<SpinnerTextView>(R.id.device_brand).getValue())
        assertEquals("Xiaomi 14", a.requireViewById<SpinnerTextView>(R.id.device_picker).getValue())
        assertEquals("3999", a.requireViewById<CommonEditLayout>(R.id.device_amount).values)
    }

    @Test
    fun supportedBanksImage() {
        val a = Robolectric.buildActivity(CreateOrderActivity::class.java).setup().get()
        a.requireViewById<TextView>(R.id.support_bank_link).performClick()
        val banks = launch(nextStarted())
        assertTrue(banks is SupportBankListActivity)
        assertNotNull(banks.requireViewById<android.view.View>(R.id.banklist_img))
    }
}
