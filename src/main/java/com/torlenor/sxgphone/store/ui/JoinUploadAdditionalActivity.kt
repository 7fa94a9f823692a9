/*
 * Screen that collects up to four images for each of two attachment groups and submits them
 * together with an agency code. The agency code and two arrays of server image paths arrive
 * through route injection. initViews binds one UploadImgAdapter per group to its grid, downloads
 * any preset images into that group's file list, and wires a throttled submit button. Each group's
 * list is shared by reference between its adapter, the download callbacks and the request builder,
 * so edits in the grid are what gets submitted. A successful upload leads on to the merchant info
 * route with a refresh flag.
 */
package com.torlenor.sxgphone.store.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jakewharton.rxbinding2.view.RxView
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.BaseConfig
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.BaseRecyclerAdapter
import com.torlenor.sxgphone.common.ui.adapter.SmartViewHolder
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.GridViewForScrollView
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.common.util.showToast
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.UploadAgencyAdditionalReq
import java.io.File
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * 上传附件
 */
@Route(path = "/store/join/uploadAdditional")
class JoinUploadAdditionalActivity : BaseActivity(){

    /**
     * Copied into the upload request, and passed on to the merchant info route after success.
     */
    @Autowired(name = "agencyCode")
    @JvmField
    var agencyCode : String? = null

    /**
     * Server-relative paths; each one is prefixed with BaseConfig.HOST before it is downloaded.
     */
    @Autowired(name = "cmccProtocolPhotos")
    @JvmField
    var cmccProtocolPhotos : Array<String>? = arrayOf()

    @Autowired(name = "leaseCertificatePhotos")
    @JvmField
    var leaseCertificatePhotos : Array<String>? = arrayOf()
    /**
     * Per-group limit: while a list holds fewer images than this, the grid shows one extra add
     * cell.
     */
    private val maxImageCount:Int = 4
    /**
     * Synchronized wrapper, so each add, set or remove from the adapter or the download callbacks
     * is applied as one step.
     */
    private val staragentFiles : MutableList<File> = Collections.synchronizedList(ArrayList<File>())
    private val leaseFiles : MutableList<File> = Collections.synchronizedList(ArrayList<File>())
    private var staragentAdapter : BaseRecyclerAdapter<File>? = null
    private var leaseAdapter : BaseRecyclerAdapter<File>? = null
    private var request: UploadAgencyAdditionalReq? = null
    private val injectRoutes: Boolean = true

    /**
     * Returns the constant injectRoutes, so this always answers true.
     */
    override fun shouldInjectRoutes(): Boolean {
        return injectRoutes
    }

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.store_activity_upload_agency_additions, viewGroup)
    }

    /**
     * 设置标题
     */
    override fun initTitle() {
        titleBar.setTitle(R.string.join_title)
    }

    @SuppressLint("CheckResult")
    override fun initViews() {
        //设置提示标题
        findViewById<TextView>(R.id.tv_head_tip).text = String.format(
            getString(R.string.join_str_upload_business_tip_title),
            BaseApplication.app.userInfo?.phone ?: getString(R.string.join_str_upload_business_tiplonginphone)
        )

        //设置每一个大模块中的　内容Adapter【这个大模块中有多个添加条目】
        staragentAdapter = UploadImgAdapter(staragentFiles, maxImageCount)
        leaseAdapter = UploadImgAdapter(leaseFiles, maxImageCount)
        //提交信息
        RxView.clicks(findViewById<Button>(R.id.submit_agency_info)).throttleFirst(delay,TimeUnit.SECONDS).subscribe {
            //创建Request
            val req = UploadAgencyAdditionalReq().apply {
                agencyCode = this@JoinUploadAdditionalActivity.agencyCode
                // Both groups are read from the lists as they stand at click time, so images
                // picked or removed after loading are included.
                initCmccProtocolParams(staragentFiles)
                initleaseCertificationParams(leaseFiles)
            }
            request = req
            // Only the first protocol image is checked; if it is null or its file is gone, nothing
            // is sent and a toast asks for the images.
            val cmccProtocol_1 = req.cmccProtocol_1
            if (cmccProtocol_1 != null && cmccProtocol_1.exists()) {
                //向服务端发送请求
                StoreNetwork.uploadAgencyProtocols(req, object : BaseResponseObserver(this){
                    override fun onSuccess(response: BaseResponse<*>) {
                        showToast(this@JoinUploadAdditionalActivity,
                            "${getString(R.string.join_str_submitsuccess)},${getString(R.string.join_str_success)}")
                        //跳转到商户信息页，到达后关闭当前页
                        val params = mapOf("agencyCode" to agencyCode, "agencyinfo_refresh" to "1")
                        // The target receives the agency code and agencyinfo_refresh set to "1".
                        val postcard = ARouter.getInstance().build("/store/merchantInfo")
                        // params is built from two fixed entries, so the bundle is always
                        // attached.
                        if (params.isNotEmpty()) {
                            postcard.with(toBundle(params))
                        }
                        postcard.navigation(this@JoinUploadAdditionalActivity,
                            FinishOnArrivalCallback(this@JoinUploadAdditionalActivity, true))
                    }
                })
            }else{
                showToast(this@JoinUploadAdditionalActivity, getString(R.string.join_str_staragent_imgs_isnull))
            }
        }

        //初始化各大模块的GridViewForScrollView
        val staragentGrid = findViewById<GridViewForScrollView>(R.id.staragent_grid)
        staragentGrid.adapter = staragentAdapter
        val leasesGrid = findViewById<GridViewForScrollView>(R.id.leases_grid)
        leasesGrid.adapter = leaseAdapter

        // Downloads start only after the adapters are attached to their grids, so every finished
        // image can show through replaceItems.
        loadImages(cmccProtocolPhotos,staragentFiles,staragentAdapter)
        loadImages(leaseCertificatePhotos,leaseFiles,leaseAdapter)
    }


    /**
     * 加载所有图片
     */
    private fun loadImages(uris : Array<String>?, files : MutableList<File>, adapter : BaseRecyclerAdapter<File>?){
        // A null array leaves the list untouched. An empty array clears it and adds nothing.
        uris?.let {
            files.clear()
            for (uri in it){
                //加载网络图片，使用Glide
                GlideUtil.downloadImage(BaseConfig.HOST + uri,this, object :
                    GlideUtil.DownLoadImgListener {
                    override fun handleResult(file: File?) {
                        // Failed or empty downloads are dropped, so a group can end up with fewer
                        // images than paths.
                        if (file != null && file.length() > 0) {
                            files.add(file)
                            // The whole list is handed back on every finished image, so the grid
                            // refreshes once per image.
                            adapter?.replaceItems(files)
                        }
                    }
                })
            }
        }
    }

    /**
     * 自定义Adapter
     */
    class UploadImgAdapter(private var selectedImgs: MutableList<File>, private var maxCount:Int) : BaseRecyclerAdapter<File>(selectedImgs,R.layout.store_uploadimg_griditem_layout){
        /**
         * With maxCount 4, two images give 3 cells, the last being the add cell; four images give
         * 4 cells and no add cell.
         */
        override fun getCount(): Int {
            return if(selectedImgs.size < maxCount){ selectedImgs.size + 1 } else { selectedImgs.size }
        }
        override fun bindItem(holder: SmartViewHolder, t: File?, position: Int) {
            val griditemAddImgBtn = holder.itemView.findViewById<AddImageBtn>(R.id.griditem_addImgBtn)
            // The last cell is the add cell only while the list is below the limit; at the limit
            // the last cell shows a real image.
            if (selectedImgs.size < maxCount && position == getCount() - 1) {
                griditemAddImgBtn.reset()
            } else {
                griditemAddImgBtn.setImage(t?.path)
            }
            //点击事件之后的逻辑处理
            griditemAddImgBtn.withSelectedListener(object : AddImageBtn.ImageSelectedListener {
                // position is the one captured when this cell was bound, and the handler uses it
                // as an index into selectedImgs.
                override fun handleImageSelect(handleView: AddImageBtn, imagePath: String, imageFile: File, pickType: String) {
                    if (imagePath.isNotBlank() && imageFile.exists()) {
                        // On the add cell, whose position equals the list size, the pick is
                        // appended; on any other cell it overwrites the image at this position.
                        if (position == selectedImgs.size) {
                            selectedImgs.add(position, imageFile)
                            replaceItems(selectedImgs)
                        }else{
                            // The count is unchanged here, so replaceItems is not called.
                            selectedImgs[position] = imageFile
                        }
                    }else {
                        // An empty path or a missing file means the image at this position is
                        // removed, and the grid is rebuilt from the shorter list.
                        selectedImgs.removeAt(position)
                        replaceItems(selectedImgs)
                    }
                }
            })
        }
    }
}
