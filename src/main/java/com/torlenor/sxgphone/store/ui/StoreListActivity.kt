/*
 * Lists agencies as the groups of an expandable list, with each agency's stores as its children,
 * and routes taps to other screens. Each onResume and pull-to-refresh calls loadAgencies(-1),
 * which replaces agencyList and storeGroups with the server result and binds a new adapter. Both
 * lists are filled in the same loop, so storeGroups[i] holds the stores of agencyList[i]. Group
 * taps open merchant info and child taps open store info. The adapter's add and clerk buttons open
 * store creation and the salesman list. Every navigation here passes finishOnArrival false, so
 * this screen stays open underneath.
 */
package com.torlenor.sxgphone.store.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.torlenor.sxgphone.common.appconstants.NetInterfaceConstants
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.AppLogger
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.store.AgencyStore
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.pojo.AgencyInfo
import com.torlenor.sxgphone.store.pojo.StoreInfo
import com.torlenor.sxgphone.store.ui.adapter.StoreExpandableListAdapter
import kotlinx.android.synthetic.main.store_activity_storelist.*

@Route(path = "/store/storelist")
class StoreListActivity : BaseActivity(), OnLoadMoreListener, OnRefreshListener,
    StoreExpandableListAdapter.ExpClickLisener {

    private var pageCount = 0

    private var agencyList: ArrayList<AgencyInfo> = arrayListOf()
    // Index i holds the stores of agency i. The child click listener relies on this when it reads
    // storeGroups[groupPosition][childPosition].
    private var storeGroups: ArrayList<ArrayList<StoreInfo>> = arrayListOf()
    private val pageSize = NetInterfaceConstants.DEFAULT_QUERY_PAGE_SIZE
    // -1 is the page value that makes loadAgencies clear both lists before refilling them.
    private val defaultPage = -1


    // Triggered by the adapter's add button; only the tapped agency's agencyCode is passed to the
    // create-store route.
    override fun onStoreAddClick(v: View, companyInfo: AgencyInfo) {

        val params = mapOf(
            "agencyCode" to companyInfo.agencyCode
        )
        val postcard = ARouter.getInstance().build("/store/createStore")
        params.takeIf { it.isNotEmpty() }?.let { postcard.with(it.toBundle()) }
        postcard.navigation(this, CreateStoreCallback(this, false))

    }

    override fun onClerksClick(v: View, storeInfo: StoreInfo) {
        val params = mapOf(
            "storeCode" to storeInfo.storeCode
        )
        val postcard = ARouter.getInstance().build("/store/salesmanList")
        params.takeIf { it.isNotEmpty() }?.let { postcard.with(it.toBundle()) }
        postcard.navigation(this, SalesmanListCallback(this, false))
    }

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.store_activity_storelist, viewGroup)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.storelist_str_title)
    }

    override fun initData() {
        setListClickListeners()
        store_refresh_layout?.apply {
            setRefreshHeader(ClassicsHeader(this@StoreListActivity))
            setRefreshFooter(ClassicsFooter(this@StoreListActivity))
            setOnRefreshListener(this@StoreListActivity)
            setOnLoadMoreListener(this@StoreListActivity)
        }

        btn_addagency.setOnClick {
            // Only the first agency is used. With an empty list, both admin fields fall back to
            // "", and the join upload screen still opens with exitapp "0".
            agencyList.firstOrNull().let {
                it?.administrator.let { administrator ->
                    val adminName = administrator ?: ""
                    it?.administratorIdNo.let { adminId ->
                        val adminIdNo = adminId ?: ""
                        val params = mapOf(
                                "exitapp" to "0",
                                "agencyinfo_adminname" to adminName,
                                "agencyinfo_adminidno" to adminIdNo
                        )
                        val postcard = ARouter.getInstance().build("/store/join/upload")
                        params.takeIf { map -> map.isNotEmpty() }?.let { map -> postcard.with(map.toBundle()) }
                        postcard.navigation(this@StoreListActivity, JoinUploadCallback(this,false))
                    }
                }
            }

        }
    }

    override fun onResume() {
        AppLogger.error("店铺列表", "onResume")
        // Running on every resume reloads the list each time the user returns from a screen opened
        // here.
        loadAgencies(-1)
        super.onResume()
    }

    override fun onNewIntent(intent: Intent) {
        AppLogger.error("店铺列表", "onNewIntent")
        super.onNewIntent(intent)
    }

    private fun loadAgencies(page: Int) {
        StoreNetwork.getAgencyList(object : BaseResponseObserver(this) {
            override fun onSuccess(response: BaseResponse<*>) {
                (response.result as? List<AgencyInfo>)?.let { data ->
                    AgencyStore.getInstance().agencies = data

                    // -1 clears first, so a reload replaces the groups; any other page value
                    // appends to them.
                    if (page == -1) {
                        agencyList.clear()
                        storeGroups.clear()
                    }

                    data.forEach {
                        agencyList.add(it)
                        storeGroups.add(it.stores)
                    }

                    // An empty result shows the notice view in place of the list.
                    if (agencyList.isEmpty()) {
                        exp_store_notice.visibility = View.VISIBLE
                        exp_store_list.visibility = View.GONE
                    } else {
                        exp_store_notice.visibility = View.GONE
                        exp_store_list.visibility = View.VISIBLE
                        bindAdapter(agencyList, storeGroups)
                    }

                }
            }
        })
    }

    // The shown code only ever loads with defaultPage, -1, which reloads everything. While
    // pageCount is below pageSize, the footer is ended with the no-more-data state.
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadAgencies(defaultPage)
        if (pageCount < pageSize) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            refreshLayout.finishLoadMore()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadAgencies(-1)
        // The refresh indicator is ended right after the request starts, not when its response
        // arrives.
        refreshLayout.finishRefresh()
    }

    private fun bindAdapter(
        list: ArrayList<AgencyInfo>,
        storeLists: java.util.ArrayList<java.util.ArrayList<StoreInfo>>
    ) {
        // A new adapter is built on each load, with this activity as both context and click
        // listener. Every group is then expanded by index so stores show without a tap; for three
        // agencies, groups 0, 1 and 2 are expanded.
        val adapter = StoreExpandableListAdapter(list, storeLists, this)
        adapter.setExpClickListener(this)
        exp_store_list.setAdapter(adapter)
        var i = 0
        for (item in agencyList) {
            exp_store_list.expandGroup(i)
            i++
        }
    }

    private fun setListClickListeners() {
        exp_store_list.setOnGroupClickListener(object : ExpandableListView.OnGroupClickListener {
            override fun onGroupClick(
                parent: ExpandableListView?,
                view: View?,
                groupPosition: Int,
                id: Long
            ): Boolean {
                val params = mapOf(
                        "agencyCode" to agencyList[groupPosition].agencyCode
                )
                val postcard = ARouter.getInstance().build("/store/merchantInfo")
                params.takeIf { it.isNotEmpty() }?.let { postcard.with(it.toBundle()) }
                postcard.navigation(this@StoreListActivity, MerchantInfoCallback(this@StoreListActivity, false))
                // Returning true consumes the click, so tapping a group header opens merchant info
                // instead of collapsing or expanding the group.
                return true
            }
        })

        exp_store_list.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(
                parent: ExpandableListView?,
                view: View?,
                groupPosition: Int,
                childPosition: Int,
                id: Long
            ): Boolean {
                val params = mapOf(
                        "storeInfo" to storeGroups[groupPosition][childPosition],
                        "CorporationPhone" to agencyList[groupPosition].corporationPhone
                )
                val postcard = ARouter.getInstance().build("/store/storeInfo")
                params.takeIf { it.isNotEmpty() }?.let { postcard.with(it.toBundle()) }
                postcard.navigation(this@StoreListActivity, StoreInfoCallback(this@StoreListActivity, false))
                return false
            }
        })
    }

}
