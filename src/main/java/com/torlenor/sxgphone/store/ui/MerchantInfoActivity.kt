/*
 * Shows a merchant's company registration details fetched by agency code, and reloads them on a
 * pull-to-refresh gesture. The route arguments exitApp and agencyCode are filled by the generated
 * ARouter injector, and initViews configures the refresh layout and starts the first fetch. Each
 * successful response replaces agencyInfo, and bindAgencyInfo copies it into the views, showing or
 * hiding sections according to the data and to whether the current user is a manager. The modify
 * button hands agencyInfo to the upload route. Both back paths go through handleBack, which either
 * exits the app or closes only this screen.
 */
package com.torlenor.sxgphone.store.ui

import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.LoadImgGridAdapter
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.AgencyInfoReq
import com.torlenor.sxgphone.store.pojo.AgencyInfo
import kotlinx.android.synthetic.main.join_activity_agency_info.*

/**
 * 公司信息界面
 */
@Route(path = "/store/merchantInfo")
class MerchantInfoActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {

    // Only the exact string "1" makes back exit the whole app; any other value, null included,
    // just finishes this screen.
    @JvmField
    @Autowired(name = "exitapp")
    var exitApp: String? = "1" //默认退出App
    // Stays null until a successful response carries an AgencyInfo, and is sent to the upload
    // screen as it is, even when null.
    private var agencyInfo: AgencyInfo? = null

    // A null or blank value means no request is ever sent, so the screen keeps its layout
    // defaults.
    @JvmField
    @Autowired(name = "agencyCode")
    var agencyCode: String? = ""

    override fun shouldInjectRoutes(): Boolean = true

    override fun createContentView(viewGroup: ViewGroup): View {
        return inflateView(R.layout.join_activity_agency_info, viewGroup)
    }

    override fun initTitle() {
        // userInfo is force-unwrapped, so this throws if no user info is set; managers get -1
        // instead of the settings icon resource, but the click listener is attached to rightImg in
        // both cases.
        toolBar.setTitle("公司信息").setBackClickListener(View.OnClickListener {
            handleBack()
        }).setRightIcon(if(BaseApplication.instance.userInfo!!.isManager) -1 else R.mipmap.title_setting)
            .rightImg.setOnClickListener(this)
    }

    private fun handleBack() {
        if (exitApp == "1") {
            BaseApplication.app.exitApp()
        } else {
            finish()
        }
    }

    // super is not called, so the default finish does not run and handleBack alone decides what
    // back does.
    override fun onBackPressed() {
        handleBack()
    }

    // Configures pull-to-refresh (refresh on, load-more off) and starts the first fetch. Both
    // click listeners are registered here and in initTitle, so one onClick serves both
    // buttons.
    override fun initViews() {
        smrl_merchantInfo.apply {
            setEnableRefresh(true)
            setEnableLoadMore(false)
            setEnableAutoLoadMore(false)
            setRefreshHeader(ClassicsHeader(this@MerchantInfoActivity))
            setHeaderHeight(60f)
            setOnRefreshListener(this@MerchantInfoActivity)
        }
        mdify_btn.setOnClickListener(this)
        fetchAgencyInfo()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Passes agencyInfo in a bundle under "agencyInfo"; the callback's true flag finishes
            // this screen once the upload route arrives.
            R.id.mdify_btn -> {
                ARouter.getInstance().build("/store/join/upload")
                    .with(mapOf("agencyInfo" to agencyInfo).toBundle())
                    .navigation(this, UploadNavCallback(this, true))
            }
            // The false flag keeps this screen open under the settings screen.
            R.id.title_right_icon -> {
                //打开系统设置界面
                ARouter.getInstance().build("/app/setting")
                    .navigation(
                        this,
                        SettingNavCallback(this, false)
                    )
            }
        }
    }

    private fun fetchAgencyInfo() {
        // A null or blank agencyCode sends no request and leaves the previous data as it is. A
        // running refresh ends then at once, and also when the request fails.
        if(!agencyCode.isNullOrBlank()){
            val req = AgencyInfoReq(agencyCode!!)
            StoreNetwork.queryAgencyInfo(req, object : BaseResponseObserver(this) {
                override fun onSuccess(response: BaseResponse<*>) {
                    // A result of any other type sets agencyInfo to null, and bindAgencyInfo then
                    // leaves every view as it was.
                    agencyInfo = response.result as? AgencyInfo
                    bindAgencyInfo()
                    smrl_merchantInfo.run {
                        // The first load comes from initViews, not a pull gesture, so
                        // finishRefresh is called only for a real pull.
                        if (isRefreshing) {
                            finishRefresh()
                        }
                    }
                }

                override fun onFailure(response: BaseResponse<*>?) {
                    super.onFailure(response)
                    // Unlike the success path, the refresh is ended here without checking
                    // isRefreshing.
                    smrl_merchantInfo.finishRefresh()
                }
            })
        } else {
            smrl_merchantInfo.finishRefresh()
        }
    }

    // A pull gesture reruns the same fetch that initViews started.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        fetchAgencyInfo()
    }

    private fun bindAgencyInfo() {
        // With no agencyInfo nothing is changed.
        agencyInfo?.let { info ->
            merchant_status.apply {
                visibility = View.VISIBLE
                // "603" appends the remark with its newlines removed, so remark "a\nb" shows "tip:
                // ab"; "60" appends the success string with no space after the colon; any other
                // status shows the tip alone.
                text = when (info.status) {
                    "603" -> {
                        "${info.getStatusTip()}: ${(info.remark ?: "").replace("\n", "")}"
                    }
                    "60" -> {
                        "${info.getStatusTip()}:${getString(R.string.join_str_success)}"
                    }
                    else -> {
                        info.getStatusTip()
                    }
                }
            }
            merchant_name.setValue(info.name)
            bussiness_code.setValue(info.businessLicense)
            // The license and ID-face images keep their layout visibility and load only if already
            // visible, whereas the ID-back image below is shown or hidden by whether its URL is
            // blank.
            bussiness_code_image.apply {
                if (visibility == View.VISIBLE) {
                    GlideUtil.loadImage(info.businessLicencePhotoUrl, this)
                }
            }
            legalman_idcard_right.apply {
                if (visibility == View.VISIBLE) {
                    GlideUtil.loadImage(info.corporationIdCardFaceUrl, this)
                }
            }
            legalman_idcard_back.apply {
                visibility = if(info.corporationIdCardBackUrl.isNullOrBlank()) View.GONE else View.VISIBLE
                if (visibility == View.VISIBLE) {
                    GlideUtil.loadImage(info.corporationIdCardBackUrl, this)
                }
            }
            legalman_name.setValue(info.corporation)
            legalman_idno.setValue(info.corporationIdNo)
            manager_name.setValue(info.administrator)
            manager_idno.setValue(info.administratorIdNo)

            // Both ID numbers and both names must be non-blank and equal; the same ID number with
            // different names gives false, so the authorization image is shown.
            val isSameperson = !info.corporationIdNo.isNullOrBlank() && (info.corporationIdNo == info.administratorIdNo) &&
                    !info.corporation.isNullOrBlank() && (info.corporation== info.administrator)
            authorization_image.apply {
                visibility = if(!isSameperson) View.VISIBLE else View.GONE
                if (visibility == View.VISIBLE) {
                    GlideUtil.loadImage(info.authorizationFilePhotoUrl, this)
                }
            }
            authorization_image_title.visibility = if(!isSameperson) View.VISIBLE else View.GONE
            // The divider follows the authorization title.
            view_line.visibility = authorization_image_title.visibility
            comm_agency_channlname.setValue(info.channelName)
            // canModify decides whether the modify button appears at all.
            mdify_btn.visibility = if(info.canModify()) View.VISIBLE else View.GONE

            // Managers get the clerk ID-card section hidden; others see it, with each photo hidden
            // when its URL is blank.
            if(BaseApplication.instance.userInfo!!.isManager){
                ll_adminidcardinfo.visibility = View.GONE
                tv_adminidcardtips.visibility = View.GONE
            }else{
                tv_adminidcardtips.visibility = View.VISIBLE
                ll_adminidcardinfo.visibility = View.VISIBLE
                iv_admin_idcard_right.apply {
                    visibility = if(info.clerkIdCardPhotoUrl.isNullOrBlank()) View.GONE else View.VISIBLE
                    if (visibility == View.VISIBLE) {
                        GlideUtil.loadImage(info.clerkIdCardPhotoUrl, this)
                    }
                }
                iv_admin_idcard_back.apply {
                    visibility = if(info.clerkIdCardPhotoBackUrl.isNullOrBlank()) View.GONE else View.VISIBLE
                    if (visibility == View.VISIBLE) {
                        GlideUtil.loadImage(info.clerkIdCardPhotoBackUrl, this)
                    }
                }
            }

            // A title and its grid are visible only when the photo list is non-null and non-empty.
            staragent_grid_title.visibility = if(info.cmccProtocolPhotos.isNullOrEmpty()) View.GONE else View.VISIBLE
            leases_grid_title.visibility= if(info.leaseCertificatePhotos.isNullOrEmpty()) View.GONE else View.VISIBLE

            staragent_imgs_grid.visibility = staragent_grid_title.visibility
            leases_imgs_grid.visibility = leases_grid_title.visibility
            // An adapter is set for any non-null list, even an empty one whose grid was just
            // hidden.
            info.cmccProtocolPhotos?.let{
                staragent_imgs_grid.adapter = LoadImgGridAdapter(this,it,false)
            }
            info.leaseCertificatePhotos?.let {
                leases_imgs_grid.adapter = LoadImgGridAdapter(this,it,false)
            }
        }
    }
}
