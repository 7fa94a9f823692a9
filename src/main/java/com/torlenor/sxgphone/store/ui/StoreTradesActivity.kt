/*
 * Shows a store's order count and amount for a chosen period, plus per-clerk and per-package
 * breakdown lists. initViews first injects storeCode through ARouter. It then wires the date tabs,
 * which set dateType to "day", "week" or "month" and retitle the summary. It also builds two
 * header-topped lists whose adapters are backed by clerkList and packageList. refreshSales runs on
 * every resume and tab selection: it fetches sales for dateType and the store, then refills both
 * lists and adapters. onClick shows or hides each list from its title.
 */
package com.torlenor.sxgphone.store.ui

import android.support.design.widget.TabLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.torlenor.sxgphone.common.BaseApplication
import com.torlenor.sxgphone.common.network.response.BaseResponse
import com.torlenor.sxgphone.common.observe.BaseResponseObserver
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.ui.adapter.BaseRecyclerAdapter
import com.torlenor.sxgphone.common.ui.adapter.SmartViewHolder
import com.torlenor.sxgphone.common.util.TabSelectionAdapter
import com.torlenor.sxgphone.common.util.getDrawable
import com.torlenor.sxgphone.common.util.toBundle
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.network.StoreNetwork
import com.torlenor.sxgphone.store.network.response.StoreSalesResponse
import kotlinx.android.synthetic.main.store_activity_store_trades.*

@Route(
        path = "/store/storeTrades"
)

class StoreTradesActivity : BaseActivity() {

    @Autowired(name = "storeCode")
    @JvmField
    var storeCode: String? = null

    // Starts as "day" and changes only on tab selection, and each change is followed by
    // refreshSales.
    private var dateType = "day"
    // These backing lists are cleared and refilled by refreshSales, and each adapter is built over
    // the same list instance.
    private val clerkList = ArrayList<StoreSalesResponse.ClerkSales>()
    private val packageList = ArrayList<StoreSalesResponse.PackageSales>()
    // Assigned in initViews, and used in refreshSales's success callback, so they must be set
    // before any fetch result arrives.
    private lateinit var clerkAdapter: BaseRecyclerAdapter<StoreSalesResponse.ClerkSales>
    private lateinit var packageAdapter: BaseRecyclerAdapter<StoreSalesResponse.PackageSales>

    override fun createContentView(viewGroup: ViewGroup): View {
        return View.inflate(this, R.layout.store_activity_store_trades, viewGroup)
    }

    override fun initTitle() {
        titleBar.setTitle(R.string.storetrades_str_title)
    }

    override fun initViews() {
        // Must come first, since it sets storeCode, which the clerk click handler and refreshSales
        // read.
        ARouter.getInstance().inject(this)

        dateTablayout.addOnTabSelectedListener(object : TabSelectionAdapter() {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Positions 0, 1 and 2 map to day, week and month. Any other position leaves
                // dateType and the titles unchanged but still refetches.
                when (tab.position) {
                    0 -> {
                        dateType = "day"
                        todayOrdernum.setTitle(getString(R.string.storetrades_str_today_ordernum))
                        todayScore.setTitle(getString(R.string.sales_performance_str_today_agingmoney))
                    }
                    1 -> {
                        dateType = "week"
                        todayOrdernum.setTitle(getString(R.string.storetrades_str_week_ordernum))
                        todayScore.setTitle(getString(R.string.storetrades_str_week_agingmoney))
                    }
                    2 -> {
                        dateType = "month"
                        todayOrdernum.setTitle(getString(R.string.storetrades_str_month_ordernum))
                        todayScore.setTitle(getString(R.string.storetrades_str_month_agingmoney))
                    }
                }
                refreshSales()
            }
        })
        storeListTitle.setText(R.string.storetrades_str_clerk_count)
        // The !! throws if the drawable cannot be loaded. Bounds come from the minimum size
        // because setCompoundDrawables draws nothing without bounds. Index 2, the right-side
        // drawable, is kept as it was.
        val storeIcon = getDrawable(this, R.mipmap.icon_clerk_group)!!
        storeIcon.setBounds(0, 0, storeIcon.minimumWidth, storeIcon.minimumHeight)
        storeListTitle.setCompoundDrawables(storeIcon, null, storeListTitle.compoundDrawables[2], null)
        // Inflated with attachToRoot false so it takes the list's layout params; addHeaderView
        // then places it above the rows.
        val listClerkHead = LayoutInflater.from(this).inflate(R.layout.store_layout_tradescount_listview_head, storeListView, false).apply {
            findViewById<TextView>(R.id.head1).setText(R.string.storetrades_str_clerk)
        }
        storeListView.addHeaderView(listClerkHead)
        // A clicked clerk opens the person trades route, passing the current storeCode (possibly
        // null) and that clerk's clerkCode in a Bundle.
        clerkAdapter = object : BaseRecyclerAdapter<StoreSalesResponse.ClerkSales>(clerkList, R.layout.store_layout_clerk_trades_listitem, AdapterView.OnItemClickListener { parent, view, position, id ->
            val data = mapOf<String, Any?>(
                    Pair("storeCode", storeCode),
                    Pair("clerkCode", clerkList[position].clerkCode)
            )
            ARouter.getInstance().build("/store/person/trades")
                    .apply {
                        if (data.isNotEmpty()) {
                            with(toBundle(data))
                        }
                    }
                    .navigation(this@StoreTradesActivity, FinishOnArrivalCallback(this@StoreTradesActivity, false))
        }) {
            override fun bindItem(holder: SmartViewHolder, sales: StoreSalesResponse.ClerkSales?, position: Int) {
                // Null items are skipped, so the row keeps whatever text the holder already had.
                sales?.let {
                    holder.setText(R.id.tv_1, it.name)
                    holder.setText(R.id.tv_2, "${it.totalCount}")
                    holder.setText(R.id.tv_3, "${it.totalAmount}")
                }
            }

        }
        storeListView.adapter = clerkAdapter

        val listTradesCountHead = LayoutInflater.from(this).inflate(R.layout.store_layout_tradescount_listview_head, phoneListView, false).apply {
            findViewById<TextView>(R.id.head1).setText(R.string.storetrades_str_mealt)
            // The package table has only two columns; INVISIBLE rather than GONE keeps the space,
            // so head3 stays where it is.
            findViewById<TextView>(R.id.head2).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.head3).setText(R.string.sales_performance_str_table_head_ordercount)
        }
        phoneListView.addHeaderView(listTradesCountHead)
        packageAdapter = object : BaseRecyclerAdapter<StoreSalesResponse.PackageSales>(packageList, R.layout.store_layout_package_sales_listitem, null) {
            override fun bindItem(holder: SmartViewHolder, sales: StoreSalesResponse.PackageSales?, position: Int) {
                sales?.let {
                    holder.setText(R.id.tv_1, it.fund_plan_info)
                    holder.setText(R.id.tv_2, "${it.total_count}")
                }
            }

        }
        phoneListView.adapter = packageAdapter

        // This follows onClick's rule that a title is selected while its list is visible.
        phoneListTitle.isSelected = true
    }

    override fun onResume() {
        super.onResume()
        // Refetching on each resume keeps the figures current when the user returns to this
        // screen.
        refreshSales()
    }

    private fun refreshSales() {
        // A routed storeCode takes priority; otherwise the logged-in user's store code is used,
        // and the !! throws if userInfo or its storeCode is null.
        StoreNetwork.getStoreSales(dateType, storeCode ?: BaseApplication.getInstance().userInfo!!.storeCode!!, object : BaseResponseObserver(this) {
            override fun onSuccess(response: BaseResponse<*>) {
                (response.result as? StoreSalesResponse)?.let {
                    todayOrdernum.setValue("${it.totalCount}")
                    todayScore.setValue("${it.totalAmount}")
                    clerkList.clear()
                    packageList.clear()
                    clerkList.addAll(it.clerks!!)
                    packageList.addAll(it.packages!!)
                    clerkAdapter.replaceItems(clerkList)
                    packageAdapter.replaceItems(packageList)
                }
            }
        })
    }

    // Takes a View so it can serve as a click handler. Each branch flips its list between VISIBLE
    // and GONE and marks the title selected only when the list becomes visible. For example, if
    // the list is VISIBLE, the title becomes unselected and the list GONE.
    fun onClick(v: View) {
        when (v.id) {
            R.id.storeListTitle -> {
                storeListTitle.isSelected = storeListView.visibility != View.VISIBLE
                storeListView.visibility = if (storeListView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            R.id.phoneListTitle -> {
                phoneListTitle.isSelected = phoneListView.visibility != View.VISIBLE
                phoneListView.visibility = if (phoneListView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
    }
}
