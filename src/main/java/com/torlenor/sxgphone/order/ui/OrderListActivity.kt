/*
 * Lists orders by status across tabs, with pull-to-refresh and paging. lastId is the paging
 * cursor: resume, tab change and refresh reset it to the first-page default, and load-more sets it
 * to the id of the last loaded order. Every fetch goes through queryOrders with the current status
 * and cursor. getOrderListFinish pushes the results to the adapter and updates the refresh
 * layout's loading and no-more-data states. A detail result opens the create-order page for that
 * order.
 */
package com.torlenor.sxgphone.order.ui

import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.torlenor.sxgphone.common.appconstants.NetInterfaceConstants
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.widget.EmptyNoticeRecycleView
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.order.R
import com.torlenor.sxgphone.order.mvp.OrderPresenter
import com.torlenor.sxgphone.order.mvp.OrderView
import com.torlenor.sxgphone.order.pojo.OrderDetail
import com.torlenor.sxgphone.order.ui.adapter.OrderListAdapter

@Route(path = "/order/orderlist")
class OrderListActivity : BaseActivity(), TabLayout.OnTabSelectedListener, OnRefreshListener,
    OnLoadMoreListener, OrderView {
    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.order_activity_orderlist, viewGroup)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.order_list_str_title)
    }
    private lateinit var orderPresenter: OrderPresenter
    /**
     * Equal to DEFAULT_QUERY_LASTRECORDID means the next query fetches the first page.
     */
    private  var lastId = NetInterfaceConstants.DEFAULT_QUERY_LASTRECORDID
    /**
     * One of "ongoing", "complete" or "failed", chosen by the selected tab.
     */
    private var orderStatus = "ongoing"
    /**
     * Shared with the adapter and passed into each query.
     */
    private val orders = ArrayList<OrderDetail>()
    private lateinit var adapter: OrderListAdapter

    override fun initViews() {
        val tablayout = findViewById<TabLayout>(R.id.orderlistTablayout)
        tablayout.addOnTabSelectedListener(this)
        orderPresenter = OrderPresenter(this, this)
        adapter = OrderListAdapter(this, orders, orderStatus, orderPresenter)
        findViewById<EmptyNoticeRecycleView>(R.id.orderListView).adapter = adapter
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.apply {
            setRefreshHeader(ClassicsHeader(this@OrderListActivity))
            setRefreshFooter(ClassicsFooter(this@OrderListActivity))
            setHeaderHeight(60f)
            setOnRefreshListener(this@OrderListActivity)
            setOnLoadMoreListener(this@OrderListActivity)
            setEnableFooterFollowWhenLoadFinished(true)
        }

    }

    override fun onResume() {
        // Reloads from the first page on every resume. Load-more stays off until the first page
        // shows whether more exist.
        super.onResume()
        lastId = NetInterfaceConstants.DEFAULT_QUERY_LASTRECORDID
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        loadOrders()
    }

    private fun loadOrders() {
        orderPresenter.queryOrders(orderStatus, lastId, orders)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        val tablayout = findViewById<TabLayout>(R.id.orderlistTablayout)
        // With three tabs, positions 0, 1 and 2 map to ongoing, complete and failed. With two tabs
        // there is no ongoing tab, so 0 is complete and 1 is failed. Any other tab count leaves
        // the status unchanged but still reloads.
        if (tablayout.tabCount==3) {
            when (tab.position) {
                0 -> {
                    orderStatus = "ongoing"
                }
                1 -> {
                    orderStatus = "complete"
                }
                2 -> {
                    orderStatus = "failed"
                }
            }
        }else if(findViewById<TabLayout>(R.id.orderlistTablayout).tabCount==2){
            when (tab.position) {
                0 -> {
                    orderStatus = "complete"
                }
                1 -> {
                    orderStatus = "failed"
                }
            }
        }
        lastId = NetInterfaceConstants.DEFAULT_QUERY_LASTRECORDID
        loadOrders()

    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // The cursor becomes the id of the last order shown; with no orders it keeps its current
        // value.
        if (orders.isNotEmpty()) {
            lastId = orders[orders.size - 1].id
        }
        loadOrders()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        lastId = NetInterfaceConstants.DEFAULT_QUERY_LASTRECORDID
        // Clears a no-more-data state left by an earlier last page, so paging can resume after a
        // refresh.
        refreshLayout.setNoMoreData(false)
        loadOrders()
    }

    override fun getOrderListFinish(count: Int, orderList: List<OrderDetail>) {
        adapter.updateOrders(orderStatus, orderList)
        // Only a first-page result sets load-more: a count at or above the page size enables it,
        // and a shorter page disables it.
        if (lastId == NetInterfaceConstants.DEFAULT_QUERY_LASTRECORDID) findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(count >= NetInterfaceConstants.DEFAULT_QUERY_PAGE_SIZE).setNoMoreData(false)
        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
        }
        if (findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
            // A short page while loading more ends paging with the no-more-data footer; a full
            // page just finishes this load.
            if (count < NetInterfaceConstants.DEFAULT_QUERY_PAGE_SIZE) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
            }
        }

    }

    override fun getOrderDetailSuccess(detail: OrderDetail) {
        // A detail result here opens the create-order page for that refId; false keeps this list
        // open.
        val params = mapOf("refId" to detail.refId)
        ARouter.getInstance().build("/order/createOrder")
            .with(params.toBundle())
            .navigation(this, OrderListNavCallback(this, false))
    }

    override fun returnGoodsSuccess() {
    }

}
