/*
 * Lets the user submit an administrator change: a new phone number, front and back ID card photos,
 * and one authorization photo for each checked agency. On start it fetches the agency list and
 * keeps entries whose status is "602". It shows them as a checkable list, or hides the form behind
 * a tip when more than maxAgencyCount remain. Picked images reach onImagePicked: ID card picks are
 * sent to a recognition route and later handled in getCaptureImage according to
 * pendingImageViewId, while other picks are stored per agency code. On submit,
 * validateAuthorizationFiles copies the checked agencies' files into the single request object
 * before it is sent.
 */
package com.torlenor.sxgphone.store.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.megvii.livenesslib.pojo.CaptureImgBackResult
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.util.KeyboardUtils
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.BaseRecyclerAdapter
import com.torlenor.sxgphone.common.ui.adapter.SmartViewHolder
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.DetailPageTextView
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.DeviceInfo
import com.torlenor.sxgphone.common.util.PickImageHelper
import com.torlenor.sxgphone.common.util.getDrawable
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.showToastById
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.store.AgencyStore
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.ChangeAdministratorReq
import com.torlenor.sxgphone.store.pojo.AgencyInfo
import kotlinx.android.synthetic.main.store_activity_administratorchange.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * 变更管理员
 */
@Route(path = "/store/administratorchangeactivity")
class AdministratorChangeActivity : BaseActivity(),
    PickImageHelper.ImagePickedListener {
    /**
     * One request object filled from several callbacks: the phone from the text listener, name, ID
     * number and photos from getCaptureImage, and authorization files at submit time.
     */
    private val mChangeAdministratorReq by lazy { ChangeAdministratorReq() }
    private val mAgencyAdapter by lazy {
        object : BaseRecyclerAdapter<AgencyInfo>(
            agencyList,
            R.layout.store_layout_agencylist_item
        ) {
            /**
             * The row's upload button records which agency the next picked image belongs to and
             * opens the image source chooser anchored on itself.
             */
            override fun bindItem(holder: SmartViewHolder, model: AgencyInfo?, position: Int) {
                holder.setText(R.id.tv_agency_name, model?.name)
                val leftbox = holder.findViewByIdOrSelf(R.id.upload_checkbox) as CheckBox
                val uploadBtn = holder.findViewByIdOrSelf(R.id.tv_upload) as TextView
                setOnClick(uploadBtn) {
                    selectedAgencyCode = model?.agencyCode
                    // This is the upload button's id, which matches neither ID card case in
                    // getCaptureImage, so a later capture event changes nothing for agency rows.
                    pendingImageViewId = it.id
                    KeyboardUtils.hideKeyboard(this@AdministratorChangeActivity)
                    basePresenter.pickImageHelper.showImageSource(uploadBtn, true, true, false)
                }

                // The check mark appears only when a file is stored for this agency and still
                // exists on disk. A stored file that was deleted shows no mark.
                val file = allUploadFileMap[model?.agencyCode]
                val isUpload = file != null && file.exists()
                uploadBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    if (isUpload) getDrawable(
                        this@AdministratorChangeActivity,
                        R.mipmap.icon_check_right
                    )
                    else null, null)

                // Checking shows the upload button and adds the code to seletedAgencySet;
                // unchecking hides it and removes the code, so only checked agencies need a file
                // at submit.
                leftbox.setOnCheckedChangeListener {_, isChecked->
                    uploadBtn.visibility = if (isChecked)View.VISIBLE else View.GONE
                    if (isChecked){
                        seletedAgencySet.add(model?.agencyCode)
                    }else{
                        seletedAgencySet.remove(model?.agencyCode)
                    }
                }
                // Tapping anywhere on the row toggles the checkbox, which fires the listener
                // above.
                setOnClick(holder.itemView){
                    leftbox.isChecked = !leftbox.isChecked
                }
            }
        }
    }

    /**
     * With more than 6 agencies of status "602", the form and submit button are hidden.
     */
    private var maxAgencyCount = 6
    /**
     * Picked authorization files keyed by agency code. A new pick for the same code replaces the
     * earlier file.
     */
    private val allUploadFileMap by lazy { HashMap<String, File>() }
    private val seletedAgencySet by lazy {HashSet<String?>()}
    /**
     * Id of the view whose image pick is in progress; getCaptureImage uses it to tell the front of
     * the ID card from the back.
     */
    private var pendingImageViewId: Int? = -1
    /**
     * Set by a row's upload button before the chooser opens. The else branch of onImagePicked
     * stores the file under this code and asserts it is non-null.
     */
    private var selectedAgencyCode: String? = ""
    /**
     * Backing list shared with the adapter; only loadAgencyList fills it.
     */
    private var agencyList = ArrayList<AgencyInfo>()

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.store_activity_administratorchange, viewGroup)
    }

    /**
     * Paired with DeviceInfo.unregister in onDestroy.
     */
    override fun initTitle() {
        DeviceInfo.register(this)
        titleBar.setTitle(R.string.setting_str_changeAdministrator)
    }

    override fun initViews() {
        // The agency request is asynchronous, so initUi attaches the adapter to an empty list, and
        // rows appear when the response replaces the items.
        loadAgencyList()
        initUi()
    }

    private fun initUi() {
        // Registers this activity so picks from the chooser arrive in onImagePicked.
        basePresenter.pickImageHelper.setOnImagePickedListener(this)
        val etPhone = findViewById<CommonEditLayout>(R.id.admin_phoneInput)
        val editText =etPhone.editText
        editText.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL

        etPhone.setEditTextChangeListener(object : CommonEditLayout.IEditTextChangeListener {
            override fun handleText(editText: CommonEditLayout, s: String) {
                // Each text change overwrites the request's phone with the full current text.
                mChangeAdministratorReq.phone = s
            }
        })

        listview_agency.adapter = mAgencyAdapter
        setOnClick(btn_changesubmit, action = {
            if (validateAuthorizationFiles()&&mChangeAdministratorReq.isInfoComplete()){
                // A phone equal to the current user's phone is rejected with a toast, and no
                // request is made.
                if (mChangeAdministratorReq.phone!=BaseApplication.instance.userInfo?.phone) {
                    StoreNetwork.changeAdministrator(mChangeAdministratorReq, object : BaseResponseObserver(this) {
                        override fun onSuccess(response: BaseResponse<*>) {
                            showToastById(this@AdministratorChangeActivity, R.string.submit_success)
                            finish()
                        }
                    })
                }else{
                    showToastById(this,R.string.store_str_adminchange_phone_is_same)
                }
            }
        })
    }
    private val authorizationFilePhotoPrefix = "authorizationFilePhoto_"


    private fun validateAuthorizationFiles(): Boolean {
        // Clearing first rebuilds the map from the current selection, so agencies unchecked since
        // an earlier attempt are not sent.
        mChangeAdministratorReq.authorizationFilePhotoMap.clear()
        for (agencyCode in seletedAgencySet){
            val file = allUploadFileMap[agencyCode]
            // Stops at the first checked agency without an existing file. An empty selection
            // returns true with an empty map.
            if (file==null||!file.exists()){
                showToastById(this, R.string.store_str_authorizationfile_not_upload)
                return false
            }
            // Key example: agency code "A01" becomes "authorizationFilePhoto_A01".
            mChangeAdministratorReq.authorizationFilePhotoMap[authorizationFilePhotoPrefix+agencyCode] = file
        }
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getCaptureImage(result: CaptureImgBackResult?) {
        if (result != null) {
            val file = File(result.imgPath)
            // A capture whose file is missing is ignored and leaves every field unchanged.
            if (!file.exists()) return
            when (pendingImageViewId) {
                R.id.adminchange_idcard_right -> {
                    (findViewById<AddImageBtn>(R.id.adminchange_idcard_right)).setImage(file.path)
                    // Name, ID number and front photo enter the request only when a recognition
                    // result is present. Otherwise only the preview image updates.
                    result.idcardResult?.let {navParcelable->
                        findViewById<DetailPageTextView>(R.id.dptv_admin_name).setValue(navParcelable.name)
                        findViewById<DetailPageTextView>(R.id.dptv_idcardno).setValue(navParcelable.idcardNo)
                        mChangeAdministratorReq.administrator = navParcelable.name
                        mChangeAdministratorReq.administratorIdNo = navParcelable.idcardNo
                        mChangeAdministratorReq.clerkIdCardPhoto = file
                    }
                }
                R.id.adminchange_idcard_back -> {
                    mChangeAdministratorReq.clerkIdCardPhotoBack = file
                    (findViewById<AddImageBtn>(R.id.adminchange_idcard_back)).setImage(file.path)
                }
            }
        }
    }

    override fun onImagePicked(view: View?, imagePath: String, imageFile: File, pickType: String) {
        when (view?.id) {
            R.id.adminchange_idcard_right -> {
                // Front and back picks differ only in photoType, 0 or 1. pendingImageViewId is
                // recorded so getCaptureImage can route the returned capture.
                openIdcardResult(imagePath, 0, pickType)
                pendingImageViewId = view?.id
            }
            R.id.adminchange_idcard_back -> {
                openIdcardResult(imagePath, 1, pickType)
                pendingImageViewId = view?.id
            }

            else -> {
                val file = File(imagePath)
                if (file.exists()){
                    // The file is stored only if it exists, but the adapter is refreshed either
                    // way so the check marks redraw.
                    allUploadFileMap[selectedAgencyCode!!] = file
                }
                mAgencyAdapter.replaceItems(agencyList)
            }
        }
    }

    /**
     * 打开身份证识别结果页
     */
    private fun openIdcardResult(imagePath: String, photoType: Int, pickType: String) {
        val params = mapOf(
            Pair("photoType", photoType),
            Pair("imgFilePath", imagePath),
            Pair("canPickGalley", true)
        )
        val postcard = ARouter.getInstance().build("/faceid/idcardResult")
        if (params.isNotEmpty()) {
            postcard.with(toBundle(params))
        }
        // Passing false means the callback never finishes this activity, so the user comes back
        // here after recognition.
        postcard.navigation(this, FinishOnArrivalCallback(this, false))
    }

    override fun onDestroy() {
        // Balances DeviceInfo.register in initTitle.
        DeviceInfo.unregister(this)
        super.onDestroy()
    }




    /**
     * 获取机构列表
     */
    private fun loadAgencyList() {
        StoreNetwork.getAgencyList(object : BaseResponseObserver(this) {
            override fun onSuccess(response: BaseResponse<*>) {
                // "as?" yields null when the result is not a List. Element types are not checked
                // at run time because of type erasure.
                val list = response.result as? List<AgencyInfo>
                // The shared store gets the whole unfiltered list, not only the "602" entries.
                AgencyStore.instance.agencies = list
                val cooperativeList = list?.filter { info->
                    info.status == "602"
                }
                // A null or empty filtered list only logs a message, leaving the views as the
                // layout defines them.
                if (cooperativeList != null && cooperativeList.isNotEmpty()) {
                    //如果状态为602的机构超过了maxAgencyCount个
                    if (cooperativeList.size > maxAgencyCount) {
                        //显示提示，隐藏表单和提交按钮
                        findViewById<TextView>(R.id.tv_moretips).visibility = View.VISIBLE
                        findViewById<ScrollView>(R.id.srollview_adminchange).visibility = View.GONE
                        findViewById<Button>(R.id.btn_changesubmit).visibility = View.GONE
                    } else {
                        //如果状态为602的机构不超过maxAgencyCount个

                        findViewById<TextView>(R.id.tv_moretips).visibility = View.GONE
                        findViewById<ScrollView>(R.id.srollview_adminchange).visibility = View.VISIBLE
                        findViewById<Button>(R.id.btn_changesubmit).visibility = View.VISIBLE
                        // Clearing before adding keeps repeated loads from duplicating rows.
                        agencyList.clear()
                        agencyList.addAll(cooperativeList)
                        mAgencyAdapter.replaceItems(agencyList)
                    }
                } else {
                    AppLogger.d("doQueryAgencyList", " 无机构")
                }
            }
        })
    }
}
