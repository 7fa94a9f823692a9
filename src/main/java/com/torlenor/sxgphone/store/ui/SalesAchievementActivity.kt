/*
 * Shows one clerk's sales figures: six totals (day, week and month counts and amounts) and a paged
 * list of daily sales rows, both fetched through StoreNetwork.getClerkSales. initData wires the
 * list adapter and the pull-to-refresh layout. onResume and onRefresh reset to page 1, onLoadMore
 * moves to the next page, and all three go through loadSales. salesList is the shared buffer: it
 * is cleared when page is 1, appended to on each successful response and then handed whole to the
 * adapter. The response callback chooses how to end the refresh or load-more gesture from the
 * current page and the number of rows returned.
 */
package com.torlenor.sxgphone.store.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.appconstants.NetInterfaceConstants
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.BaseRecyclerAdapter
import com.torlenor.sxgphone.common.ui.adapter.SmartViewHolder
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.response.ClerkSalesResponse
import com.torlenor.sxgphone.store.ui.widget.SalesScoreTextView
import kotlinx.android.synthetic.main.store_activity_clerk_trades.*

@Route(path = "/store/person/trades")
class SalesAchievementActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {
    // When empty, loadSales replaces this with the signed-in user's clerk code, and that value
    // then stays for every later page and reload.
    @Autowired(name = "clerkCode")
    @JvmField
    var clerkCode: String? = null

    // When empty, each request falls back to the signed-in user's store code, but unlike clerkCode
    // this field is never overwritten.
    @Autowired(name = "storeCode")
    @JvmField
    var storeCode: String? = null

    override fun createContentView(container: ViewGroup): View {
        return LayoutInflater.from(this).inflate(R.layout.store_activity_clerk_trades, container)
    }

    override fun initToolBar() {
        toolBar.setTitle(R.string.sales_performance_str_title)

    }


    override fun initData() {
        // Fills clerkCode and storeCode from the route arguments, which loadSales reads on every
        // request.
        ARouter.getInstance().inject(this)
        // The adapter is built over salesList, so the list must hold the current rows before
        // replaceItems is called.
        adapter = object : BaseRecyclerAdapter<ClerkSalesResponse.DailySales>(
            salesList,
            R.layout.store_layout_clerk_trades_listitem, null
        ) {
            override fun bindItem(
                holder: SmartViewHolder,
                data: ClerkSalesResponse.DailySales?,
                position: Int
            ) {

                // A null row is left unbound. Numbers are turned into text by concatenating them
                // with an empty string.
                data?.apply {
                    holder.setText(R.id.tv_1, create_time)
                    holder.setText(R.id.tv_2, "" + total_count)
                    holder.setText(R.id.tv_3, "" + total_loan_amount)
                }
            }
        }
        performance_list.adapter = adapter
        // This activity is both the refresh and the load-more listener, so pulling down runs
        // onRefresh and pulling up runs onLoadMore.
        refresh_layout.apply {
            setRefreshHeader(ClassicsHeader(this@SalesAchievementActivity))
            setRefreshFooter(ClassicsFooter(this@SalesAchievementActivity))
            setHeaderHeight(60f)
            setOnRefreshListener(this@SalesAchievementActivity)
            setOnLoadMoreListener(this@SalesAchievementActivity)
        }
    }

    override fun onResume() {
        // Each return to the screen rebuilds the list from the first page instead of keeping
        // earlier pages.
        page = 1
        loadSales()
        super.onResume()
    }

    // lastPageSize is the row count of the latest response, and pageSize is the row count asked
    // for per request.
    private var lastPageSize: Int = 0
    private val pageSize = NetInterfaceConstants.DEFAULT_QUERY_PAGE_SIZE
    // page is 1-based and is advanced before the request it names is sent.
    private var page = 1
    private val salesList = ArrayList<ClerkSalesResponse.DailySales>()
    private lateinit var adapter: BaseRecyclerAdapter<ClerkSalesResponse.DailySales>
    // When page is 1 the buffer is cleared before the request, so rows from earlier pages are
    // dropped even if the new request returns nothing. A signed-in user must exist whenever either
    // code is empty, because userInfo and its codes are dereferenced with !!.
    private fun loadSales() {
        if (page == 1) {
            salesList.clear()
        }
        if (TextUtils.isEmpty(clerkCode)) {
            clerkCode = BaseApplication.getInstance().userInfo!!.clerkCode
        }

        // The arguments are store code, clerk code, page number and page size.
        StoreNetwork.getClerkSales(
            if (TextUtils.isEmpty(storeCode)) BaseApplication.getInstance().userInfo!!.storeCode!! else storeCode!!,
            clerkCode!!,
            page,
            pageSize,
            object : BaseResponseObserver(this) {
                override fun onSuccess(response: BaseResponse<*>) {
                    val result =
                        response.result as? ClerkSalesResponse

                    // A missing result, or one that is not a ClerkSalesResponse, is treated as the
                    // end of the list and ends a running refresh, and no totals are updated.
                    if (null == result) {
                        val refreshLayout =
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!
                        refreshLayout.finishRefresh()
                        refreshLayout.finishLoadMoreWithNoMoreData()
                        return
                    }
                    // The six totals are written from every successful response, later pages
                    // included, so they always show the latest values returned.
                    findViewById<SalesScoreTextView>(R.id.today_ordernum)!!.setValue(
                        "" + result.dayCount
                    )
                    findViewById<SalesScoreTextView>(R.id.today_score)!!.setValue(
                        "" + result.dayAmount
                    )
                    findViewById<SalesScoreTextView>(R.id.week_ordernum)!!.setValue(
                        "" + result.weekCount
                    )
                    findViewById<SalesScoreTextView>(R.id.week_score)!!.setValue(
                        "" + result.weekAmount
                    )
                    findViewById<SalesScoreTextView>(
                        R.id.month_ordernum
                    )!!.setValue(
                        "" + result.monthCount
                    )
                    findViewById<SalesScoreTextView>(R.id.month_score)!!.setValue(
                        "" + result.monthAmount
                    )
                    // lastPageSize holds the number of rows in this response, not a page index. For
                    // example, 7 rows against a pageSize of 10 means this was the last page.
                    lastPageSize = result.dailySales.size
                    // New rows are appended, and then the whole accumulated list is passed to the
                    // adapter.
                    salesList.addAll(result.dailySales)
                    adapter.replaceItems(salesList)
                    // On the first page only the refresh is finished, and the load-more state is
                    // left alone.
                    if (page == 1) {
                        val refreshLayout =
                            findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!

                        refreshLayout.finishRefresh()

                    } else {
                        // With a pageSize of 10, a page of 10 rows keeps load-more available,
                        // while a page of 7 rows marks the list as complete.
                        if (lastPageSize < pageSize) {
                            val refreshLayout =
                                findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!
                            refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            val refreshLayout =
                                findViewById<SmartRefreshLayout>(R.id.refresh_layout)!!
                            refreshLayout.finishLoadMore()
                        }

                    }


                }
            }
        )
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        page = 1
        loadSales()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Goes one page past the latest loaded page, and the new rows are appended to the rows
        // already held.
        page++
        loadSales()
    }

}
