/*
 * Shows a store's salesmen in a paged list with pull-to-refresh and load-more, and lets each row
 * be enabled, disabled or deleted. Every load goes through loadSalesmen. It fetches the page held
 * in pageIndex, merges the result into the salesmen list that the adapter shows, and then calls
 * finishRefreshing to close whichever gesture started it. Resuming, refreshing and deleting all
 * reset pageIndex to 1 before loading, and load-more advances it. Enabling and deleting both send
 * a status change through StoreNetwork.changeClerkStatus.
 */
package com.torlenor.sxgphone.store.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ToggleButton
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.appconstants.NetInterfaceConstants
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.BaseRecyclerAdapter
import com.torlenor.sxgphone.common.ui.adapter.SmartViewHolder
import com.torlenor.sxgphone.common.ui.widget.CommonDialog
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.toActivity
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.request.ChangeClerkStatusReq
import com.torlenor.sxgphone.store.pojo.SalesmanInfo
import kotlinx.android.synthetic.main.store_activity_clerk_list.*

@Route(path = "/store/salesmanList")
class SalesmanListActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener {
    // ARouter fills this from the "storeCode" route extra; loadSalesmen dereferences it with !!,
    // so a null value throws on the first load.
    @JvmField
    @Autowired(name = "storeCode")
    var storeCode: String? = ""

    // One-based page number, shared by loadSalesmen and finishRefreshing: page 1 replaces the list
    // and ends a refresh, later pages append and end a load-more.
    private var pageIndex = 1
    private var adapter: BaseRecyclerAdapter<SalesmanInfo>? = null
    // Backing list for the adapter and the item click listener; it is cleared only when a page 1
    // result arrives.
    private val salesmen = ArrayList<SalesmanInfo>()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that storeCode is already set when any code
        // started from super.onCreate reads it.
        ARouter.getInstance().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun createContentView(parent: ViewGroup): View {
        return View.inflate(this, R.layout.store_activity_clerk_list, parent)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.saleslist_str_title)
    }

    override fun initData() {
        salesman_refresh_layout!!.setRefreshHeader(ClassicsHeader(this))
        salesman_refresh_layout!!.setHeaderHeight(60f)
        adapter = object : BaseRecyclerAdapter<SalesmanInfo>(salesmen, R.layout.store_layout_clerk_listitem,
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    val info = salesmen[position]
                    // The position indexes salesmen directly, so the adapter must show the same
                    // list in the same order.
                    toActivity("/store/salemanDetail", mapOf("salesInfo" to info))
                }) {
            override fun bindItem(holder: SmartViewHolder, model: SalesmanInfo?, position: Int) {
                var certNo = model?.certNo
                if (!certNo.isNullOrBlank()) {
                    // Mask the middle part of the certificate number
                    if (certNo!!.length > 8) {
                        // Keeps the first and last four characters and always puts exactly ten
                        // asterisks between them, whatever the middle length: "ABCD1234WXYZ"
                        // becomes "ABCD**********WXYZ". Numbers of eight characters or fewer are
                        // shown unmasked.
                        certNo = certNo.replace(certNo.substring(4, certNo.length - 4), "**********")
                    }
                }
                holder.setText(R.id.salesman_certno, certNo)
                // A null model throws here, because the !! assertion comes before any of the row
                // is bound.
                holder.setText(R.id.salesman_name, model!!.name).setText(R.id.salesman_phone, model.phone)
                // A blank credit amount falls back to the model's sync status text, so the label
                // always has a suffix.
                val creditAmount = if (model.clerkCreditAmount.isNullOrBlank()) model.getSyncStatusText() else model.clerkCreditAmount
                holder.setText(R.id.salesman_credit_amount, getString(R.string.salesdetail_str_credit_amount) + creditAmount)
                val statusBtn = holder.findViewByIdOrSelf(R.id.salesman_toggle) as ToggleButton
                // Status "1" means enabled; any other value, null included, shows the toggle as
                // off.
                statusBtn.isChecked = "1" == model.status
                statusBtn.setOnClickListener {
                    // The ToggleButton has already flipped isChecked when the click fires, so this
                    // is the requested new status.
                    val status = if (statusBtn.isChecked) "1" else "0"
                    StoreNetwork.changeClerkStatus(ChangeClerkStatusReq(model.clerkCode, status),
                            object : BaseResponseObserver(this@SalesmanListActivity) {
                                override fun onSuccess(baseResponse: BaseResponse<*>) {
                                    // The model's status changes only once the server accepts, so
                                    // later rebinds of this row use the confirmed value.
                                    model.status = status
                                    val text: String = if (statusBtn.isChecked) getString(R.string.saleslist_str_has_enabled)
                                    else getString(R.string.saleslist_str_has_disabled)
                                    BaseApplication.getInstance().showToast(text)
                                }
                            })
                }
                (holder.findViewByIdOrSelf(R.id.btn_del) as Button).setOnClick {
                    showDeleteDialog(model)
                }
            }
        }
        salesman_listview!!.setAdapter(adapter!!)
        salesman_refresh_layout!!.setRefreshFooter(ClassicsFooter(this)).setOnRefreshListener(this)
        salesman_refresh_layout.setOnLoadMoreListener(this)
    }

    private fun showDeleteDialog(info: SalesmanInfo?) {
        val dialog = CommonDialog(this)
        dialog.setMessage(getString(R.string.saleslist_str_delete_query))
        // The dialog is closed first, then the delete request is sent.
        dialog.setPositiveButton(getString(R.string.certain), View.OnClickListener {
            dialog.cancel()
            deleteSalesman(info)
        })
        dialog.setNegativeButton(getString(R.string.cancel), View.OnClickListener {
            dialog.cancel()
        })
        dialog.show()
    }

    // Deletion reuses the status endpoint with "0" instead of a separate delete call. On success
    // it reloads from page 1, which clears and refills the list. A null info sends nothing.
    private fun deleteSalesman(info: SalesmanInfo?) {
        if (info != null) {
            AppLogger.d("\u5220\u9664\u5e97\u5458\uff1a", "\u59d3\u540d=" + info.name)
            StoreNetwork.changeClerkStatus(ChangeClerkStatusReq(info.clerkCode, "0"),
                    object : BaseResponseObserver(this@SalesmanListActivity) {
                        override fun onSuccess(baseResponse: BaseResponse<*>) {
                            pageIndex = 1
                            loadSalesmen()
                        }
                    })
        }
    }

    // Reloads page 1 every time the screen becomes visible, so changes made on the add or detail
    // screens appear on return.
    override fun onResume() {
        pageIndex = 1
        loadSalesmen()
        super.onResume()
    }
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        loadSalesmen()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The page is advanced before the request, and finishRefreshing relies on pageIndex being
        // above 1 to end a load-more rather than a refresh.
        pageIndex++
        loadSalesmen()
    }

    private fun loadSalesmen() {
        StoreNetwork.getClerkList(storeCode!!, pageIndex, object : BaseResponseObserver(this) {
            override fun onSuccess(baseResponse: BaseResponse<*>) {
                // The cast checks only that the result is a List; its elements are not checked. A
                // null or non-list result ends the gesture as an empty page.
                val list = baseResponse.result as? List<SalesmanInfo>
                if (list == null) {
                    finishRefreshing(0)
                } else {
                    // Page 1 replaces the accumulated rows and later pages append to them. The
                    // whole list is then handed to the adapter, and the new page's size alone
                    // decides whether more data exists.
                    if(pageIndex == 1){
                        salesmen.clear()
                    }
                    salesmen.addAll(list)
                    adapter!!.replaceItems(salesmen)
                    finishRefreshing(list.size)
                }
            }

        })
    }

    fun onClick(v: View) {
        when(v.id){
            R.id.add_sales_btn ->{
                // Opens the add screen for this store; clicks from any other view id are ignored.
                toActivity("/store/addSalesman", mapOf("storeCode" to storeCode))
            }
        }
    }

    // Page 1 always finishes the refresh. On later pages, a result with fewer than 10 items finishes
    // loading with no more data, and 10 or more just finishes loading. A null result counts as 0.
    private fun finishRefreshing(size: Int) {
        if (pageIndex == 1) {
            salesman_refresh_layout.finishRefresh()
        } else {
            if (size < NetInterfaceConstants.DEFAULT_QUERY_PAGE_SIZE) {
                salesman_refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                salesman_refresh_layout.finishLoadMore()
            }
        }
    }
}
