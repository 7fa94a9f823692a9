/*
 * Lets the user attach voucher photos and a notice image to an order and submit them with a device
 * identifier and a contact phone. When refId is non-blank, initViews fetches the order detail and
 * shows the device field only for one device type; if modifyVouchers is set, fillOrderDetail then
 * downloads the order's existing images into the form. The synchronized imageFiles list backs the
 * photo grid and is also what submission sends. A single UploadVoucherReq collects state from
 * every callback until the submit button reads the text fields and posts it.
 */
package com.torlenor.sxgphone.order.ui

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.BaseRecyclerAdapter
import com.torlenor.sxgphone.common.ui.adapter.SmartViewHolder
import com.torlenor.sxgphone.common.ui.widget.AddImageBtn
import com.torlenor.sxgphone.common.ui.widget.CommonEditLayout
import com.torlenor.sxgphone.common.ui.widget.GridViewForScrollView
import com.torlenor.sxgphone.common.util.GlideUtil
import com.torlenor.sxgphone.order.R
import com.torlenor.sxgphone.order.network.OrderApi
import com.torlenor.sxgphone.order.network.request.UploadVoucherReq
import com.torlenor.sxgphone.order.pojo.OrderDetail
import java.io.File
import java.util.Collections

@Route(path = "/order/uploadVoucher")
class UploadOrderVoucherActivity : BaseActivity() {
    override fun shouldInjectRoutes() = true

    /**
     * Both fields are set from launch extras by
     * UploadOrderVoucherActivity$$ARouter$$Autowired.inject; refId becomes null there when the
     * extra is absent, which is why it is nullable.
     */
    @JvmField
    @Autowired(name = "refId")
    var refId: String? = ""
    @JvmField
    @Autowired(name="ifModifyVouchers")
    var modifyVouchers = false;

    /**
     * Cap on photos in the grid; while fewer are held, the grid adds one trailing add-photo cell.
     */
    private val maxImageCount = 4;
    /**
     * Changed from the grid's pick callbacks and the download callbacks, and read at submit by
     * initParamPics.
     */
    private val imageFiles = Collections.synchronizedList(mutableListOf<File>())
    private var orderDetail: OrderDetail? = null;
    private val uploadVoucherReq = UploadVoucherReq();
    /**
     * Read-only from outside, and null until initImageAdapter runs; the download callbacks handle
     * that case with a safe call.
     */
    var voucherAdapter: BaseRecyclerAdapter<File>? = null
        private set

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.order_activity_uploadvoucher, viewGroup);
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.ordervoucher_str_title)
    }

    override fun initViews() {
        // With a blank refId no detail is fetched and the request's refId is not set here, so the
        // form starts empty.
        if (!refId.isNullOrBlank()) {
            uploadVoucherReq.refId = refId;
            OrderApi.getOrderDetail(refId!!, object : BaseResponseObserver(this) {
                override fun onSuccess(response: BaseResponse<*>) {
                    // A result of another type leaves orderDetail null, which hides the device
                    // field and makes fillOrderDetail do nothing.
                    orderDetail = response.result as? OrderDetail;
                    // The device identifier is required and its field is shown only when the
                    // order's deviceType equals this literal; any other or missing type hides it.
                    uploadVoucherReq.ifmobileTerminalMust = orderDetail?.deviceType == "手机"
                    findViewById<CommonEditLayout>(R.id.device_imei).visibility = if (uploadVoucherReq.ifmobileTerminalMust) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    if (modifyVouchers) {
                        fillOrderDetail()
                    }
                }
            })
        }
        // The adapter is built whatever refId holds, so with no files the grid starts as a single
        // add cell.
        initImageAdapter()
        findViewById<GridViewForScrollView>(R.id.rc_imgs).setAdapter(voucherAdapter);

        findViewById<Button>(R.id.submit_voucher).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Fields are copied into the request on every tap, so edits made after a failed
                // completeness check are picked up on the next tap.
                uploadVoucherReq.initParamPics(imageFiles)
                uploadVoucherReq.mobileTerminal = findViewById<CommonEditLayout>(R.id.device_imei).values
                uploadVoucherReq.contractPhone = findViewById<CommonEditLayout>(R.id.contract_phone).values
                // An incomplete request is not sent; only a successful upload shows the toast and
                // closes the screen.
                if (uploadVoucherReq.isInfoComplete()) {
                    OrderApi.uploadTradeVoucher(uploadVoucherReq, object : BaseResponseObserver(this@UploadOrderVoucherActivity){
                        override fun onSuccess(response: BaseResponse<*>) {
                            BaseApplication.app.showToast(getString(R.string.ordervoucher_str_upload_success));
                            finish();
                        }
                    });
                }
            }
        })
        findViewById<AddImageBtn>(R.id.notice_image)!!.withSelectedListener(object : AddImageBtn.ImageSelectedListener {
            override fun handleImageSelect(handleView: AddImageBtn, imagePath: String, imageFile: File, pickType: String) {
                // A blank path or a missing file clears the notice instead of keeping the previous
                // one.
                if (imagePath.isNotBlank() && imageFile.exists()) {
                    uploadVoucherReq.notice = imageFile
                } else {
                    uploadVoucherReq.notice = null
                }
            }
        })
    }

    private fun fillOrderDetail() {
        // Runs only after the detail loads with modifyVouchers set; the text fields are filled at
        // once, while the images arrive later through download callbacks.
        orderDetail?.run {
            if (!noticePhotoUrl.isNullOrBlank()) {
                GlideUtil.downloadImage("https://service.example/rest/images/" + noticePhotoUrl, this@UploadOrderVoucherActivity, object : GlideUtil.DownLoadImgListener {
                    override fun handleResult(result: File?) {
                        // A null result counts as length 0, so a failed or empty download leaves
                        // the notice unchanged.
                        if ((result?.length() ?: 0) > 0) {
                            findViewById<AddImageBtn>(R.id.notice_image).setImage(result?.path);
                            uploadVoucherReq.notice = result;
                        }
                    }
                })
            }
            // Each non-blank protocol entry is downloaded separately; files are appended in the
            // order their callbacks arrive, not list order, and the grid is refreshed after each
            // one.
            if (protocols?.size ?: 0 > 0) {
                protocols?.forEach {
                    if (!it.isNullOrBlank()) {
                        GlideUtil.downloadImage("https://service.example/rest/images/" + it, this@UploadOrderVoucherActivity, object : GlideUtil.DownLoadImgListener {
                            override fun handleResult(result: File?) {
                                if ((result?.length() ?: 0) > 0) {
                                    imageFiles.add(result!!)
                                    voucherAdapter?.run {
                                        replaceItems(imageFiles);
                                    }
                                }
                            }
                        })
                    }
                }
            }
            findViewById<CommonEditLayout>(R.id.device_imei).setValues(mobileTerminal);
            findViewById<CommonEditLayout>(R.id.contract_phone).setValues(contractPhone);
        }
    }

    private fun initImageAdapter() {
        voucherAdapter = object : BaseRecyclerAdapter<File>(imageFiles, R.layout.order_upload_voucher_item_layout) {
            /**
             * 重写getCount方法处理添加照片按钮
             */
            override fun getCount(): Int {
                // Example: with 2 photos the grid has 3 cells, position 2 being the add cell; with
                // 4 photos it has 4 cells and none for adding.
                return if (imageFiles.size < maxImageCount) imageFiles.size + 1 else imageFiles.size;
            }

            override fun bindItem(holder: SmartViewHolder, item: File?, position: Int) {
                var aib = holder.itemView.findViewById<AddImageBtn>(R.id.aib_upload_voucheritem);
                // The last cell is the add cell only while under the cap, so with 4 photos
                // position 3 shows a photo.
                if (imageFiles.size < maxImageCount && position == getCount() - 1) {
                    aib.reset();
                } else {
                    aib.setImage(imageFiles.get(position).path);
                }
                aib.withSelectedListener(object : AddImageBtn.ImageSelectedListener {
                    override fun handleImageSelect(handleView: AddImageBtn, imagePath: String, imageFile: File, pickType: String) {
                        // Posting defers the scroll until after the pending layout, so the view
                        // ends at the bottom of the updated grid.
                        findViewById<ScrollView>(R.id.scrollview_uploadvoucher).post(object :Runnable{
                            override fun run() {
                                findViewById<ScrollView>(R.id.scrollview_uploadvoucher).fullScroll(ScrollView.FOCUS_DOWN)
                            }
                        })
                        if (imagePath.isNotBlank() && imageFile.exists()) {
                            // A pick on the add cell, where position equals size, appends; on a photo
                            // cell it replaces that photo.
                            if (position == imageFiles.size) {
                                imageFiles.add(position, imageFile)
                                voucherAdapter!!.replaceItems(imageFiles);
                            } else {
                                imageFiles.set(position, imageFile);
                            }
                        } else {
                            // A cleared pick removes the file at position.
                            imageFiles.removeAt(position);
                            voucherAdapter!!.replaceItems(imageFiles);
                        }
                    }
                });
            }
        }
    }
}
