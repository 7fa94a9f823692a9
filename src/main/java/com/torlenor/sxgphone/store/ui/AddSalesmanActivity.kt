/*
 * Collects a new clerk's details for a store and submits them. An ID-card photo picked through the
 * image button is stored on one shared request, and the photo is then sent to the ID-card result
 * route. An EventBus capture event replaces the photo and fills in the name, ID number and
 * birthday. On submit, the phone field is read and the request and birthday go to the presenter.
 * DeviceInfo registration is paired between initTitle and onDestroy.
 */
package com.torlenor.sxgphone.store.ui

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.megvii.livenesslib.pojo.IdcardNavParcelable
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.util.DeviceInfo
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.mvp.AddClerkPresenter
import com.torlenor.sxgphone.store.network.request.AddClerkReq
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 新增店员
 */
@Route(path = "/store/addSalesman")
class AddSalesmanActivity : BaseActivity(),
    AddImageBtn.ImageSelectedListener {

    /**
     * 店铺编号
     */
    @Autowired(name = "storeCode")
    @JvmField
    var storeCode: String? = null

    private lateinit var presenter: AddClerkPresenter

    /**
     * One request object built up across image selection, the capture event and submit; each step
     * overwrites only its own fields.
     */
    private var clerkRequest = AddClerkReq()

    /**
     * Kept apart from the request and passed to addClerk on its own; stays empty until an ID-card
     * result with a birthday arrives.
     */
    private var birthday = ""

    override fun shouldInjectRoutes(): Boolean = true

    override fun createContentView(contentView: ViewGroup): View {
        return View.inflate(this, R.layout.store_activity_add_sales, contentView)
    }

    override fun initTitle() {
        DeviceInfo.register(this)
        titleBar.setTitle(R.string.saleslist_str_add_salesman)
    }

    override fun initData() {
        presenter = AddClerkPresenter(this)
        // Copied only once here, so storeCode must already be injected when initData runs; later
        // changes to the field do not reach the request.
        clerkRequest.storeCode = storeCode
        findViewById<AddImageBtn>(R.id.addbtn_idcard).withSelectedListener(this)
    }

    override fun handleImageSelect(
        handleView: AddImageBtn,
        imagePath: String,
        imageFile: File,
        pickType: String
    ) {
        // Stored before navigating, so the request holds a photo even if no capture event follows.
        clerkRequest.clerkIdCardPhoto = imageFile

        // 跳转身份证识别结果页
        val params = mapOf("photoType" to 0, "imgFilePath" to imagePath, "canPickGalley" to true)
        val postcard = ARouter.getInstance().build("/faceid/idcardResult")
        if (params.isNotEmpty()) {
            postcard.with(params.toBundle())
        }
        // Passing false leaves this activity open when the target page is reached, rather than
        // finishing it.
        postcard.navigation(this, ArrivalFinishCallback(this, false))
    }

    fun onClick(view: View) {
        if (view.id == R.id.submit_btn) {
            // The phone is read only at submit time, not tracked while typing.
            clerkRequest.phone = findViewById<CommonEditLayout>(R.id.cl_sales_phone).values
            presenter.addClerk(clerkRequest, birthday)
        }
    }

    fun fillIdCardInfo(cardInfo: IdcardNavParcelable?) {
        cardInfo?.let {
            findViewById<DetailPageTextView>(R.id.tv_sales_name).setValue(it.name)
            findViewById<DetailPageTextView>(R.id.tv_sales_idcardno).setValue(it.idcardNo)
            clerkRequest.certNo = it.idcardNo
            clerkRequest.name = it.name
            // A missing birthday resets the value to empty instead of keeping an earlier one.
            birthday = it.birthday ?: ""
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCaptureImage(event: CaptureImgBackResult) {
        findViewById<AddImageBtn>(R.id.addbtn_idcard).setImage(event.imgPath)
        // Overwrites the file set in handleImageSelect with the path carried by the event.
        clerkRequest.clerkIdCardPhoto = File(event.imgPath)
        fillIdCardInfo(event.idcardResult)
    }


    override fun onDestroy() {
        DeviceInfo.unregister(this)
        super.onDestroy()
    }

}
