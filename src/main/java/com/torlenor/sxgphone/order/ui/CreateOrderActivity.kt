/*
 * Collects an order form into a CreateOrderReq and hands it to CreateOrderPresenter for
 * submission. The form covers ID card and bank card photos with their recognised data, a liveness
 * check, a plan, a phone device and amounts. The presenter calls back into the view methods, and
 * the device group callback triggers initOrder. initOrder either starts a blank request or loads
 * an existing order by refId, which initOrderInfo then fills into the form. Cascading group, brand
 * and device picks are tracked by index fields, and any change resets the levels below it.
 * Recognition results arrive through an EventBus event, and a new ID front photo voids an earlier
 * liveness pass.
 */
package com.torlenor.sxgphone.order.ui

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import com.megvii.livenesslib.pojo.BankCardNavParcelable
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.megvii.livenesslib.pojo.IdcardNavParcelable
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.appconstants.MyDefineConstants
import com.torlenor.sxgphone.common.appconstants.NetInterfaceConstants
import com.torlenor.sxgphone.common.appconstants.RequestCodeConstants
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.CommonDialog
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.ui.widget.OptionItem
import com.torlenor.sxgphone.common.ui.widget.OptionPicker
import com.torlenor.sxgphone.common.ui.widget.SpinnerTextView
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.DeviceInfo
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.common.util.getDrawable
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.showToast
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.order.OrderState
import com.torlenor.sxgphone.order.R
import com.torlenor.sxgphone.order.mvp.CreateOrderPresenter
import com.torlenor.sxgphone.order.mvp.CreateOrderView
import com.torlenor.sxgphone.order.network.OrderApi
import com.torlenor.sxgphone.order.network.request.CreateOrderReq
import com.torlenor.sxgphone.order.network.request.UpdateOrdersToFailReq
import com.torlenor.sxgphone.order.network.response.GetMealTypesResponse
import com.torlenor.sxgphone.order.pojo.Device
import com.torlenor.sxgphone.order.pojo.OrderDetail
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Registered with ARouter under /order/createOrder. The class is its own click, image-select,
 * picker and presenter-view listener, so every path writes into the same fields below.
 */
@Route(path = "/order/createOrder")
class CreateOrderActivity : BaseActivity(), View.OnClickListener,
    AddImageBtn.ImageSelectedListener, OptionPicker.OnOptionPickListener, CreateOrderView {

    companion object {
        /**
         * Held in the companion, so the value is shared by every instance and outlives a recreated
         * activity. It is set before a recognition page is opened and overwritten from each
         * incoming capture event.
         */
        private var photoType = 0
    }

    /**
     * Returns injectRoutes, which is always true.
     */
    override fun shouldInjectRoutes() = injectRoutes

    /**************  属性部分 ***************/
    private var deviceGroupPicker: OptionPicker? = null
    private var deviceBrandPicker: OptionPicker? = null
    private var devicePicker: OptionPicker? = null
    private var mealPicker: OptionPicker? = null
    /**
     * View id of the spinner last clicked in onClick. All pickers share one listener, so
     * onOptionPicked uses this id to decide which field a pick belongs to.
     */
    private var pickerTargetId = 0

    //当前选中的手机品牌分组的位置
    private var deviceGroupIndex = -1//deviceGroupPicker被选中项的position
    /**
     * -1 means nothing is chosen at that level. Picking a new group resets brand and device to -1,
     * and picking a new brand resets device, so a lower index never points into an old list.
     */
    private var deviceBrandIndex = -1//deviceBrandPicker被选中项的position
    private var deviceIndex = -1//devicePicker被选中项的position

    /**
     * Device at the three picked positions, or null while any level is unchosen. It is passed to
     * submitOrder and used in the loan amount calculation.
     */
    var selectedDevice: Device? = null

    /**
     * Plan chosen in the meal picker or preset from a package code. refreshMealPlan copies it into
     * orderReq.
     */
    var selectedMealType: GetMealTypesResponse.MealTypeInfo? = null

    private lateinit var presenter: CreateOrderPresenter

    /**************  需要传递的请求部分 ***************/
    private var orderReq: CreateOrderReq? = null

    /**
     * True after liveness passes or when editing an existing order; a new ID front photo clears
     * it. It is passed to submitOrder.
     */
    private var megLivePassed = false
    private var protectScreen = false

    /**
     * Passed to submitOrder. It becomes false after an existing order loads or liveness returns,
     * and true again after a new ID front photo.
     */
    private var isNewOrder = true
    /**
     * Created on the first hasValidOrderNotice call and reused after that; onDestroy cancels it if
     * it is still showing.
     */
    private var orderNoticeDialog: CommonDialog? = null

    /**************  Activity启动入参 ***************/
    private val injectRoutes = true
    override fun shouldSecureScreen(): Boolean {
        return protectScreen
    }

    /**
     * Filled by ARouter injection from the launch parameter refId. A non-blank value makes
     * initOrder load that order for editing instead of starting a new one.
     */
    @Autowired(name = "refId")
    @JvmField
    var refId: String? = ""

    /**
     * Package code to preselect on a new order. initOrder looks it up with
     * findMealTypeByPackageCode.
     */
    @Autowired(name = "planpreselectedpackagecodeid")
    @JvmField
    var planPreselectedPackageCodeId: String = ""

    override fun createContentView(viewGroup: ViewGroup): View {
        return LayoutInflater.from(this).inflate(R.layout.order_activity_createorder, viewGroup)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.create_order_title)
    }

    override fun initViews() {
        initListeners()
        DeviceInfo.register(this)
        // The presenter must exist before loadPackages is called on it. DeviceInfo, registered on
        // the line above, is unregistered in onDestroy.
        presenter = CreateOrderPresenter(this, this)
        presenter.loadPackages()
    }

    private fun initListeners() {
        //点击事件
        findViewById<AddImageBtn>(R.id.idcard_right_image).withSelectedListener(this)//身份证正面
        findViewById<AddImageBtn>(R.id.idcard_back_image).withSelectedListener(this)//身份证反面
        findViewById<AddImageBtn>(R.id.bankcard_image).withSelectedListener(this)//银行卡正面

        //套餐部分
        findViewById<SpinnerTextView>(R.id.package_picker).setOnClickListener(this)

        //手机信息部分
        findViewById<SpinnerTextView>(R.id.device_group).setOnClickListener(this)
        findViewById<SpinnerTextView>(R.id.device_brand).setOnClickListener(this)
        findViewById<SpinnerTextView>(R.id.device_picker).setOnClickListener(this)

        //生成二维码按钮
        findViewById<Button>(R.id.generate_qrcode_btn).setOnClickListener(this)

        //活体识别
        RxView.clicks(findViewById<Button>(R.id.meglive_btn)).throttleFirst(delay, TimeUnit.SECONDS)
            .subscribe {
                // throttleFirst lets only the first tap in each delay window start liveness. The
                // ID number and the ID front image path are read at the moment of the click.
                clearFocusAndHideKeyboard()
                presenter.startLiveness(
                    findViewById<DetailPageTextView>(R.id.idcard_no).value,
                    findViewById<AddImageBtn>(R.id.idcard_right_image).mPath
                )
            }

        //储蓄卡或信用卡页框选切换
        findViewById<RadioGroup>(R.id.bankcard_type_group).setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.jieji_card) {
                //借记卡
                orderReq?.bankCardType = "debit"
            } else if (checkedId == R.id.credit_card) {
                //信用卡
                orderReq?.bankCardType = "credit"
            }
        }

        //支持以下银行
        findViewById<TextView>(R.id.support_bank_link).setOnClick {
            // Opens the supported-banks page. Passing false keeps this activity open after
            // arrival.
            ARouter.getInstance().build("/order/supportBanks")
                .navigation(this, SupportBanksNavCallback(this, false))
        }
    }

    //初始化订单数据，必须在手机品牌数据加载完成之后调用
    private fun initOrder() {
        // Edit path. orderReq stays null until initOrderInfo builds it from the loaded detail, so
        // every orderReq?. write before then is skipped.
        if (!refId.isNullOrBlank()) {//有refId时加载订单详情
            presenter.loadOrderDetail(refId!!)
        } else {
            // New path. The fresh request takes the logged-in user's store code (userInfo must be
            // non-null, or !! throws) and defaults to a debit card.
            orderReq = CreateOrderReq()
            //初始化下单门店为登录用户所属门店
            val userInfo = BaseApplication.app.userInfo
            orderReq?.storeCode = userInfo!!.storeCode
            //借记卡页给一个默认值
            orderReq?.bankCardType = "debit"
            //查找默认套餐
            selectedMealType = presenter.findMealTypeByPackageCode(planPreselectedPackageCodeId)
            refreshMealPlan()
        }
    }

    /**
     * 拉取到订单详情之后调用
     */
    override fun initOrderInfo(orderDetail: OrderDetail) {
        // A new request object is built from the server detail, replacing any earlier orderReq.
        orderReq = presenter.buildCreateOrderReq(orderDetail)
        AppLogger.error("修改订单", "请求初始=" + BaseApplication.gson.toJson(orderReq))
        // An exception thrown by any step below is swallowed and stops the fill at that point,
        // leaving the later fields as they were.
        try {
            isNewOrder = false
            // An existing order counts as liveness-passed and not new for submitOrder.
            megLivePassed = true

            //身份证正面图片
            val idcardRightImg = findViewById<AddImageBtn>(R.id.idcard_right_image)
            val idcardRightUrl = orderDetail.customerIdCardFaceUrl
            if (idcardRightUrl != null) {
                val image = idcardRightImg.getShowImage()
                // A remote image loads only into a visible preview view. The same check repeats
                // for the ID back and bank card images.
                if (image.visibility == View.VISIBLE) {
                    GlideUtil.loadImage(idcardRightUrl, image)
                }
            }
            //身份证反面图片
            val idcardBackImg = findViewById<AddImageBtn>(R.id.idcard_back_image)
            val idcardBackUrl = orderDetail.customerIdCardBackUrl
            if (idcardBackUrl != null) {
                val image = idcardBackImg.getShowImage()
                if (image.visibility == View.VISIBLE) {
                    GlideUtil.loadImage(idcardBackUrl, image)
                }
            }
            findViewById<DetailPageTextView>(R.id.idcard_name).value = orderDetail.customerName//姓名
            findViewById<DetailPageTextView>(R.id.idcard_no).value = orderDetail.customerCertNo//证件号
            findViewById<CommonEditLayout>(R.id.consumer_phone).values =
                orderDetail.customerPhone//手机号

            //银行卡正面
            val bankCardImg = findViewById<AddImageBtn>(R.id.bankcard_image)
            val bankCardUrl = orderDetail.bankCardPhotoUrl
            if (bankCardUrl != null) {
                val image = bankCardImg.getShowImage()
                if (image.visibility == View.VISIBLE) {
                    GlideUtil.loadImage(bankCardUrl, image)
                }
            }
            //储蓄卡或者信用卡
            findViewById<DetailPageTextView>(R.id.bank_name).value = orderDetail.customerBankName
            findViewById<DetailPageTextView>(R.id.bankcard_no).value =
                orderDetail.customerBankAccount
            // When the selection changes, check() fires the RadioGroup listener, which writes the
            // matching type into the orderReq assigned above. Any value other than credit selects
            // debit.
            findViewById<RadioGroup>(R.id.bankcard_type_group).check(
                if ("credit" == orderDetail.bankCardType) R.id.credit_card
                else R.id.jieji_card
            )

            //查找默认套餐，依赖套餐数据已加载完毕
            selectedMealType =
                    presenter.findMealTypeByPackageCode(orderDetail.fundPlanId)
            AppLogger.error("修改订单", "选中套餐=" + selectedMealType?.packageCode)
            //刷新默认套餐
            findViewById<SpinnerTextView>(R.id.package_picker).value = orderDetail.fundPlanInfo

            //贷款金额
            findViewById<CommonEditLayout>(R.id.loan_amount).values = orderDetail.loanAmount
            // The loan amount is locked against editing for the ZHIJIANG plan type, the same rule
            // refreshMealPlan applies.
            findViewById<CommonEditLayout>(R.id.loan_amount)
                .setEditable(orderDetail.fundPlanType != NetInterfaceConstants.PACKAGE_TYPE_ZHIJIANG)
                .setClearable(false)

            //根据手机id定位手机品牌分组position
            val deviceId = orderDetail.deviceId
            if (deviceId != null) {
                // The lookups below read the positions stored through initDevicePickerPosition. An
                // index still at -1 leaves the group picker and selectedDevice unset.
                presenter.locateDevicePosition(deviceId.toInt())
            }
            //更新手机品牌picker
            val deviceGroupList = OrderState.instance.devices
            // A group index of -1 (no device id, or one not in the list) skips the pickers.
            if (deviceGroupList.isNotEmpty() && deviceGroupList.size > deviceGroupIndex && deviceGroupIndex >= 0) {
                findViewById<SpinnerTextView>(R.id.device_group).value =
                    deviceGroupList[deviceGroupIndex].type
                // Rebuilds the brand and device pickers for the restored indices, so the user can
                // change brand or device without picking the group again.
                presenter.showDeviceBrandPicker(deviceGroupIndex)
                presenter.showDevicePicker(deviceGroupIndex, deviceBrandIndex)
            }
            //获取选中的手机
            selectedDevice = OrderState.instance.devices.getOrNull(deviceGroupIndex)
                ?.brands?.getOrNull(deviceBrandIndex)?.device?.getOrNull(deviceIndex)
            //刷新手机品牌信息
            findViewById<SpinnerTextView>(R.id.device_brand).value = orderDetail.phoneModel//手机品牌
            // The labels use the detail's own names, so they are filled even when the device was
            // not found in the picker lists.
            findViewById<SpinnerTextView>(R.id.device_picker).value = orderDetail.deviceName//手机类型
            findViewById<CommonEditLayout>(R.id.device_amount).values =
                orderDetail.commodityPrice//手机价格
        } catch (ignored: Exception) {
        }
    }

    /**
     * Stores the three positions that initOrderInfo reads back. Nothing else, such as
     * selectedDevice or the pickers, is reset here.
     */
    override fun initDevicePickerPosition(groupIndex: Int, brandIndex: Int, deviceIndex: Int) {
        this.deviceGroupIndex = groupIndex
        this.deviceBrandIndex = brandIndex
        this.deviceIndex = deviceIndex
    }

    //选择图片后跳转识别结果页
    override fun handleImageSelect(
        handleView: AddImageBtn, imagePath: String, imageFile: File, pickType: String
    ) {
        // Each branch records photoType, then opens the recognition page with the image path and
        // gallery picking turned off. Passing false in the NavCallback keeps this activity open. A
        // view other than these three is ignored.
        if (handleView.id == R.id.idcard_right_image) {//身份证正面
            photoType = MyDefineConstants.PHOTO_TYPE_IDCARD_RIGHT
            val param = mapOf(
                "photoType" to photoType,
                "imgFilePath" to imagePath,
                "canPickGalley" to false
            )
            ARouter.getInstance().build("/faceid/idcardResult").with(param.toBundle())
                .navigation(this, IdcardFrontNavCallback(this, false))
        } else if (handleView.id == R.id.idcard_back_image) {//身份证反面
            photoType = MyDefineConstants.PHOTO_TYPE_IDCARD_BACK
            val param = mapOf(
                "photoType" to photoType,
                "imgFilePath" to imagePath,
                "canPickGalley" to false
            )
            ARouter.getInstance().build("/faceid/idcardResult").with(param.toBundle())
                .navigation(this, IdcardBackNavCallback(this, false))

        } else if (handleView.id == R.id.bankcard_image) {//银行卡
            photoType = MyDefineConstants.PHOTO_TYPE_BANKCARD
            val param = mapOf(
                "photoType" to photoType,
                "imgFilePath" to imagePath,
                "canPickGalley" to false
            )
            ARouter.getInstance().build("/faceid/bankResult").with(param.toBundle())
                .navigation(this, BankResultNavCallback(this, false))

        }
    }

    override fun onClick(v: View) {
        clearFocusAndHideKeyboard()
        val id = v.id
        if (id == R.id.generate_qrcode_btn) { //生成二维码
            // The three text fields are copied into orderReq just before submitting. The other
            // request fields were set as photos and picks arrived.
            collectFormValues()
            presenter.submitOrder(
                isNewOrder,
                megLivePassed,
                orderReq,
                selectedMealType,
                selectedDevice
            )
        } else if (id == R.id.device_group) {  //设备分组选择
            pickerTargetId = R.id.device_group
            // If a picker has not been built or had no options, the click does nothing, for
            // example tapping brand before any group is picked.
            if (deviceGroupPicker != null) {
                deviceGroupPicker!!.show()
            }
        } else if (id == R.id.device_brand) { //手机品牌选择
            pickerTargetId = R.id.device_brand
            if (deviceBrandPicker != null) {
                deviceBrandPicker!!.show()
            }
        } else if (id == R.id.device_picker) { //手机型号选择
            pickerTargetId = R.id.device_picker
            if (devicePicker != null) {
                devicePicker!!.show()
            }
        } else if (id == R.id.package_picker) { //套餐类型
            pickerTargetId = R.id.package_picker
            // Unlike the device pickers, a missing meal picker shows a toast; initMealPicker
            // leaves it null when it gets no options.
            if (mealPicker == null) {
                showToastById(this, R.string.create_order_str_plnpreview_nomealType)
            } else {
                mealPicker!!.show()
            }
        }
    }

    /**
     * 从控件获取订单表单信息
     */
    private fun collectFormValues() {
        orderReq?.let {
            it.customerPhone =
                findViewById<CommonEditLayout>(R.id.consumer_phone).values//消费者手机号
            it.commodityPrice =
                findViewById<CommonEditLayout>(R.id.device_amount).values//商品金额
            it.loanAmount = findViewById<CommonEditLayout>(R.id.loan_amount).values//申请贷款金额
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLogger.error(
            "创建订单onActivityResult",
            "requestCode=$requestCode------resultCode=$resultCode-----------data=$data"
        )
        when (requestCode) {
            // Returning from liveness marks the order as not new even when extras are absent. The
            // pass flag is only updated when extras are present.
            RequestCodeConstants.REQUEST_MEGLIVE -> {//活体识别
                isNewOrder = false
                val extras = data?.extras
                if (extras != null) {
                    // This local shadows the method's resultCode. It holds the liveness result
                    // from the extras, and only a value of -1 counts as passed.
                    val resultCode = extras.getInt("resultCode")//活体识别返回结果码
                    val resultMsg =
                        extras.getString("resultMsg") ?: ""//活体识别返回结果提示信息
                    val bestFilePath =
                        extras.getString("bestImageFile")
                            ?: ""//活体检测最佳帧的filePath
                    AppLogger.error(
                        "活体识别返回结果",
                        "resultCode=$resultCode------resultMsg=$resultMsg-----------bestFilePath=$bestFilePath"
                    )

                    if (resultMsg.isNotBlank()) {
                        showToast(this, resultMsg)
                    }
                    // A blank best-frame path gives a null file, which clears orderReq.facepp.
                    handleMegLiveResult(
                        resultCode == -1,
                        if (bestFilePath.isBlank()) null else File(bestFilePath)
                    )
                }
            }
        }
        // The base class handles the result after the liveness case above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A null item is ignored. Otherwise pickerTargetId, set by the last onClick, chooses which
     * level the pick updates.
     */
    override fun onOptionPicked(optionItem: OptionItem?, position: Int) {
        if (optionItem == null) {
            return
        }
        //商品分类对应ID
        if (pickerTargetId == R.id.device_group) {
            findViewById<SpinnerTextView>(R.id.device_group).value = optionItem.getValue()
            orderReq?.deviceType = optionItem.getKey()
            // Only a different group resets the lower levels. For example, moving from group 0 to
            // group 2 sets brand and device to -1, clears both labels and selectedDevice, and
            // rebuilds the brand picker. Picking group 0 again only rewrites the label and
            // deviceType.
            if (deviceGroupIndex != position) {
                deviceGroupIndex = position
                deviceBrandIndex = -1
                deviceIndex = -1
                selectedDevice = null
                findViewById<SpinnerTextView>(R.id.device_brand).value = ""
                findViewById<SpinnerTextView>(R.id.device_picker).value = ""//自定义属性设置副标题值
                presenter.showDeviceBrandPicker(position)
                // Dropped so the device list of the previous group cannot be opened until a new
                // brand is picked.
                devicePicker = null
            }
        } else if (pickerTargetId == R.id.device_brand) {
            findViewById<SpinnerTextView>(R.id.device_brand).value = optionItem.getValue()
            orderReq?.let {
                it.phoneModel = optionItem.getKey()//手机型号
            }
            // The same pattern one level down: a new brand clears the device and rebuilds the
            // device picker for the current group.
            if (deviceBrandIndex != position) {
                deviceBrandIndex = position
                deviceIndex = -1
                selectedDevice = null
                findViewById<SpinnerTextView>(R.id.device_picker).value = ""
                presenter.showDevicePicker(deviceGroupIndex, position)
            }
        } else if (pickerTargetId == R.id.device_picker) {
            findViewById<SpinnerTextView>(R.id.device_picker).value = optionItem.getValue()
            orderReq?.let {
                it.deviceId = optionItem.getKey()
                it.deviceName = optionItem.getValue()
            }
            // The lookup below indexes with all three positions directly, so group and brand must
            // already be picked. For example, group 1, brand 0 and position 3 give
            // devices[1].brands[0].device[3].
            deviceIndex = position
            //获取选中的手机
            selectedDevice =
                OrderState.instance.devices[deviceGroupIndex].brands[deviceBrandIndex].device[deviceIndex]

            //选择手机后自动设置申请贷款金额
            if (findViewById<CommonEditLayout>(R.id.loan_amount).getEditText().isEnabled) {
                // Applied only while the loan field's EditText is enabled, so a disabled field
                // keeps its current amount.
                findViewById<CommonEditLayout>(R.id.loan_amount).values =
                    presenter.resolveMaxLoanAmount(selectedMealType, selectedDevice)
            }
        } else if (pickerTargetId == R.id.package_picker) {
            // position indexes OrderState.instance.mealTypes directly. refreshMealPlan then pushes
            // the plan into the request and the form.
            selectedMealType =
                OrderState.instance.mealTypes[position]
            refreshMealPlan()
        }
    }

    /**
     * 更新界面
     */
    private fun refreshMealPlan() {
        // A null plan leaves everything unchanged. Otherwise the plan code goes into orderReq and
        // the name into the spinner. The loan amount is then recomputed from the plan and
        // selectedDevice (which may be null), overwriting any typed value.
        selectedMealType?.let {
            orderReq?.fundPlanId = it.packageCode
            findViewById<SpinnerTextView>(R.id.package_picker).value = it.name//刷新默认套餐

            //贷款金额
            findViewById<CommonEditLayout>(R.id.loan_amount).values =
                presenter.resolveMaxLoanAmount(it, selectedDevice)
            // Editable unless the plan type is ZHIJIANG; clearing is always turned off.
            findViewById<CommonEditLayout>(R.id.loan_amount)
                .setEditable(it.type != NetInterfaceConstants.PACKAGE_TYPE_ZHIJIANG)
                .setClearable(false)
        }
    }

    /**
     * 获取图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCaptureImage(event: CaptureImgBackResult?) {
        // EventBus delivers this on the main thread. A null event, or an image path that does not
        // exist as a file, is ignored.
        if (event == null) {//返回数据为空
            return
        }
        val newFile = File(event.imgPath ?: "")
        if (newFile.exists()) {
            // photoType is taken from the event, not from the value set when the page was opened.
            // A type not listed below matches no branch and does nothing.
            photoType = event.photoType
            when (photoType) {
                MyDefineConstants.PHOTO_TYPE_IDCARD_RIGHT -> applyIdcardResult(newFile, event.idcardResult)//身份证正面
                MyDefineConstants.PHOTO_TYPE_IDCARD_BACK -> applyIdcardBackResult(newFile)//身份证反面
                MyDefineConstants.PHOTO_TYPE_BANKCARD -> applyBankCardResult(newFile, event.bankcardResult)//银行卡
            }
        }
    }

    /**
     * 应用银行卡识别结果
     */
    private fun applyBankCardResult(newFile: File, bankCardResult: BankCardNavParcelable?) {
        // The preview updates even without a recognition result. The file and card fields go into
        // orderReq only when a result exists and orderReq is non-null.
        findViewById<AddImageBtn>(R.id.bankcard_image).setImage(newFile.path)

        if (bankCardResult != null) {
            findViewById<DetailPageTextView>(R.id.bank_name).value =
                bankCardResult.bankName//银行卡名
            findViewById<DetailPageTextView>(R.id.bankcard_no).value =
                bankCardResult.cardno //银行卡号
            orderReq?.let {
                it.bank_card_front = newFile
                it.bankAccount = bankCardResult.cardno//客户银行开户账号
                it.bankName = bankCardResult.bankName//客户银行开户名称
            }
        }
    }

    /**
     * 应用身份证反面识别结果
     */
    private fun applyIdcardBackResult(newFile: File) {
        // No recognised fields are read for the back side; only the file is stored.
        findViewById<AddImageBtn>(R.id.idcard_back_image).setImage(newFile.path)
        orderReq?.id_card_back = newFile
    }

    /**
     * 应用身份证正面识别结果
     */
    private fun applyIdcardResult(newFile: File, idCardResult: IdcardNavParcelable?) {
        // A new ID front photo cancels any earlier liveness pass before the new data is applied.
        // The flags are reset, and handleMegLiveResult re-enables the button, removes the tick and
        // clears facepp.
        isNewOrder = true
        megLivePassed = false
        handleMegLiveResult(false, null)

        findViewById<AddImageBtn>(R.id.idcard_right_image).setImage(newFile.path)
        if (idCardResult != null) {
            findViewById<DetailPageTextView>(R.id.idcard_name).value = idCardResult.name//姓名
            findViewById<DetailPageTextView>(R.id.idcard_no).value =
                idCardResult.idcardNo//身份证件号码
            orderReq?.let {
                it.id_card_front = newFile
                it.customerName = idCardResult.name//客户姓名
                it.certNo = idCardResult.idcardNo //客户证件号码
                it.homeAddress = idCardResult.address//客户家庭住址
                it.gender = idCardResult.gender//性别
                it.nation = idCardResult.nation//民族
            }
        }
    }

    /**
     * The picker is built only on the first call, but initOrder runs on every call, so the device
     * group data is loaded before the order is set up.
     */
    override fun initDeviceGroupPicker(options: List<OptionItem>) {
        if (deviceGroupPicker == null) {
            deviceGroupPicker = OptionPicker(this, options.toMutableList(), false)
            deviceGroupPicker?.setOnOptionPickListener(this)
        }
        initOrder()
    }

    /**
     * Rebuilt on every call. Empty options leave it null, so clicks on the brand spinner then do
     * nothing.
     */
    override fun initDeviceBrandPicker(options: List<OptionItem>) {
        deviceBrandPicker = null
        if (options.isNotEmpty()) {
            deviceBrandPicker = OptionPicker(this, options.toMutableList(), false)
            deviceBrandPicker?.setOnOptionPickListener(this)
        }
    }

    /**
     * Same as the brand picker: replaced on every call, and null for an empty list.
     */
    override fun initDevicePicker(deviceOptions: List<OptionItem>) {
        devicePicker = null
        if (deviceOptions.isNotEmpty()) {
            devicePicker = OptionPicker(this, deviceOptions.toMutableList(), false)
            devicePicker?.setOnOptionPickListener(this)
        }
    }

    /**
     * Empty options keep any earlier picker; only a non-empty list replaces it.
     */
    override fun initMealPicker(mealOptions: List<OptionItem>) {
        if (mealOptions.isNotEmpty()) {
            mealPicker = OptionPicker(this, mealOptions.toMutableList(), false)
            mealPicker?.setOnOptionPickListener(this)
        }
    }

    /**
     * Keeps the pass flag, the button state and orderReq.facepp in step. A pass disables the
     * button and shows the check icon on its right side; a fail re-enables the button and removes
     * the icon.
     */
    override fun handleMegLiveResult(passed: Boolean, facepp: File?) {
        megLivePassed = passed
        findViewById<Button>(R.id.meglive_btn).isEnabled = !megLivePassed
        findViewById<Button>(R.id.meglive_btn).setCompoundDrawablesWithIntrinsicBounds(
            null,
            null,
            if (megLivePassed) getDrawable(this, R.mipmap.icon_check_right) else null,
            null
        )
        orderReq?.facepp = facepp
    }

    /**
     * Built once with two buttons: cancel only closes the dialog, and confirm fails the customer's
     * existing orders and resubmits. Later calls reuse the same dialog.
     */
    override fun hasValidOrderNotice() {
        if (orderNoticeDialog == null) {
            orderNoticeDialog = CommonDialog(mContext).apply {
                setMessage(mContext.getString(R.string.create_order_str_customer_has_order_notice))
                setNegativeButton(
                    mContext.getString(R.string.cancel),
                    DismissDialogClickListener(this)
                )
                setPositiveButton(
                    mContext.getString(R.string.certain),
                    ConfirmOrderClickListener(this, this@CreateOrderActivity)
                )
            }
        }
        orderNoticeDialog!!.show()
    }

    /**
     * Unregisters what initViews registered and cancels a dialog that is still showing, before the
     * base teardown runs.
     */
    override fun onDestroy() {
        DeviceInfo.unregister(this)
        orderNoticeDialog?.run {
            if (isShowing) {
                cancel()
            }
        }
        super.onDestroy()
    }

    /**
     * 确定：将该客户已有订单改为失败状态后重新提交订单
     */
    internal class ConfirmOrderClickListener(private val dialog: CommonDialog, private val activity: CreateOrderActivity) :
        View.OnClickListener {

        /**
         * The dialog closes first, and with a blank or missing phone nothing else happens. On
         * success the order is resubmitted with the activity's flags and selections as they stand
         * at that moment.
         */
        override fun onClick(v: View) {
            dialog.cancel()

            val phone = activity.orderReq?.customerPhone
            if (phone != null && phone.isNotBlank()) {
                OrderApi.updateOrdersToFail(UpdateOrdersToFailReq(activity.orderReq?.customerPhone!!),
                    object : BaseResponseObserver(activity) {
                        override fun onSuccess(response: BaseResponse<*>) {
                            activity.presenter.submitOrder(
                                activity.isNewOrder,
                                activity.megLivePassed,
                                activity.orderReq,
                                activity.selectedMealType,
                                activity.selectedDevice
                            )
                        }
                    })
            }
        }
    }

}
