/*
 * Shows sales totals for all stores over a chosen period (day, week or month), plus per-store and
 * per-package figures in two collapsible lists. Selecting a tab sets the period, retitles the two
 * summary widgets and reloads, and onResume reloads as well. loadSales fetches data for the
 * current period and, on success, refills the two backing lists and hands them to both adapters.
 * Tapping a store row routes to "/store/storeTrades" with that store's code, and onClick shows or
 * hides each list from its title.
 */
package com.torlenor.sxgphone.store.ui

import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.facade.annotation.Route
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.BaseRecyclerAdapter
import com.torlenor.sxgphone.common.ui.adapter.SmartViewHolder
import com.torlenor.sxgphone.common.util.TabSelectionAdapter
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.response.AllStoreSalesResponse
import com.torlenor.sxgphone.store.ui.widget.SalesScoreTextView
import kotlinx.android.synthetic.main.store_activity_store_trades.*

@Route(path = "/store/allStoreTrades")
class AllStoresTradesActivity : BaseActivity() {

    // Sent with every request. It starts as "day" to match tab 0 and is changed only by the tab
    // listener, which sets it before reloading.
    private var period: String = "day"

    private val tabListener = object : TabSelectionAdapter() {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Positions 0, 1 and 2 map to day, week and month. Any other position leaves the
            // period and titles unchanged, but still reloads.
            when (tab.position) {
                0 -> {
                    period = "day"
                    todayOrdernum.setTitle(getString(R.string.storetrades_str_today_ordernum))
                    todayScore.setTitle(getString(R.string.sales_performance_str_agingmoney))
                }
                1 -> {
                    period = "week"
                    todayOrdernum.setTitle(getString(R.string.storetrades_str_week_ordernum))
                    todayScore.setTitle(getString(R.string.storetrades_str_week_agingmoney))
                }
                2 -> {
                    period = "month"
                    todayOrdernum.setTitle(getString(R.string.storetrades_str_month_ordernum))
                    todayScore.setTitle(getString(R.string.storetrades_str_month_agingmoney))
                }
            }
            // Reloads after every selection, so the totals and lists match the newly chosen
            // period.
            loadSales()
        }
    }

    private lateinit var storeAdapter: BaseRecyclerAdapter<AllStoreSalesResponse.StoreSales>
    private lateinit var packageAdapter: BaseRecyclerAdapter<AllStoreSalesResponse.PackageSales>

    // These lists back the adapters and the store click handler, which reads storeCode from
    // storeSales. loadSales clears and refills them in place rather than replacing them.
    private val storeSales = ArrayList<AllStoreSalesResponse.StoreSales>()
    private val packageSales = ArrayList<AllStoreSalesResponse.PackageSales>()

    override fun createContentView(viewGroup: ViewGroup): View {
        return LayoutInflater.from(this).inflate(R.layout.store_activity_store_trades, viewGroup)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.storetrades_str_title)
    }

    override fun initViews() {
        dateTablayout.addOnTabSelectedListener(tabListener)

        storeListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.store_layout_tradescount_listview_head, storeListView, false))
        storeAdapter = object : BaseRecyclerAdapter<AllStoreSalesResponse.StoreSales>(
                storeSales,
                R.layout.store_layout_clerk_trades_listitem,
                AdapterView.OnItemClickListener { _, _, position, _ ->
                    val params: Map<String, Any?>? = mapOf("storeCode" to storeSales[position].storeCode)
                    val postcard = ARouter.getInstance().build("/store/storeTrades")
                    // Only attach the parameters when there are any
                    params?.takeIf { it.isNotEmpty() }?.let { postcard.with(it.toBundle()) }
                    postcard.navigation(this@AllStoresTradesActivity, FinishOnArrivalCallback(this@AllStoresTradesActivity, false))
                }
        ) {
            // Fills the name, order count and amount columns. A null item leaves the row's views
            // as they were.
            override fun bindItem(holder: SmartViewHolder, sales: AllStoreSalesResponse.StoreSales?, position: Int) {
                sales?.apply {
                    holder.setText(R.id.tv_1, name)
                    holder.setText(R.id.tv_2, totalCount.toString())
                    holder.setText(R.id.tv_3, totalAmount.toString())
                }
            }
        }
        storeListView.adapter = storeAdapter

        // Reuses the store list's header layout with new labels. The second header is set
        // INVISIBLE rather than GONE, so it keeps its space and the remaining headers stay where
        // they were.
        phoneListView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.store_layout_tradescount_listview_head, phoneListView, false).apply {
            findViewById<TextView>(R.id.head1).setText(R.string.storetrades_str_mealt)
            findViewById<TextView>(R.id.head2).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.head3).setText(R.string.sales_performance_str_table_head_ordercount)
        })

        // Passes null as the click listener, so no navigation is set up for package rows.
        packageAdapter = object : BaseRecyclerAdapter<AllStoreSalesResponse.PackageSales>(
                packageSales,
                R.layout.store_layout_package_sales_listitem,
                null
        ) {
            override fun bindItem(holder: SmartViewHolder, data: AllStoreSalesResponse.PackageSales?, position: Int) {
                data?.apply {
                    holder.setText(R.id.tv_1, fund_plan_info)
                    holder.setText(R.id.tv_2, total_count.toString())
                }
            }
        }
        phoneListView.adapter = packageAdapter
        // Only the package list's title starts selected. onClick flips this flag together with the
        // list's visibility.
        phoneListTitle.isSelected = true
    }

    override fun onResume() {
        super.onResume()
        // The tab listener is added without selecting a tab, so this call gives the first load. It
        // also refreshes the data whenever the screen comes back into view.
        loadSales()
    }

    private fun loadSales() {
        StoreNetwork.getAllStoreSales(period, object : BaseResponseObserver(this) {
            override fun onSuccess(response: BaseResponse<*>) {
                response.result.apply {
                    // Any other result type is ignored, and the old figures stay on screen.
                    if (this is AllStoreSalesResponse) {
                        todayOrdernum.setValue(totalCount.toString())
                        todayScore.setValue(totalAmountAll.toString())
                        storeSales.clear()
                        packageSales.clear()
                        // stores and packages must be non-null here, because !! throws on null.
                        storeSales.addAll(stores!!)
                        packageSales.addAll(packages!!)
                        // Each adapter receives the same list object that was just refilled.
                        storeAdapter.replaceItems(storeSales)
                        packageAdapter.replaceItems(packageSales)
                    }
                }
            }
        })
    }

    fun onClick(v: View) {
        when (v.id) {
            R.id.storeListTitle -> {
                // Example: if storeListView is VISIBLE, visibility is true, so the title is
                // deselected and the list becomes GONE. A second tap selects the title and shows
                // the list again.
                val visibility = storeListView.visibility == View.VISIBLE
                storeListTitle.isSelected = !visibility
                storeListView.visibility = if (visibility) View.GONE else View.VISIBLE
            }
            R.id.phoneListTitle -> {
                val visibility = phoneListView.visibility == View.VISIBLE
                phoneListTitle.isSelected = !visibility
                phoneListView.visibility = if (visibility) View.GONE else View.VISIBLE
            }
        }
    }

}
