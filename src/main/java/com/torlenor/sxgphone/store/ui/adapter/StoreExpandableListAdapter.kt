/*
 * Feeds an ExpandableListView with agencies as groups and their stores as children, where
 * childData[i] holds the stores of groupData[i], so the two lists must stay index-aligned. Each
 * get*View call inflates a row layout once, caches its views in a holder kept in the view's tag,
 * then rebinds text, visibility and click handlers from that row's data. Taps on a group's address
 * view and a child's clerks view go to an optional ExpClickLisener.
 */
package com.torlenor.sxgphone.store.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.torlenor.sxgphone.common.util.setOnClick
import com.torlenor.sxgphone.store.R
import com.torlenor.sxgphone.store.pojo.AgencyInfo
import com.torlenor.sxgphone.store.pojo.StoreInfo

/**
 * 店铺ExpandableList适配器
 */
class StoreExpandableListAdapter(gData: ArrayList<AgencyInfo>,iData:ArrayList<ArrayList<StoreInfo>>,mContext: Context) : BaseExpandableListAdapter() {
    /**
     * Holds the same list object the caller passed in, so both sides see later changes to it.
     */
    private var groupData = gData
    private var childData = iData
    private val context = mContext
    /**
     * 获取StoreInfo
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childAt(groupPosition,childPosition)
    }

    override fun getGroup(groupPosition: Int): Any {
        return groupAt(groupPosition)
    }

    override fun getGroupCount(): Int {
        return groupData.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Throws if childData has fewer entries than groupData, because index groupPosition is
        // read directly.
        return childData[groupPosition].size
    }

    fun groupAt(groupPosition: Int): AgencyInfo {
        return groupData[groupPosition]
    }

    fun childAt(groupPosition: Int, childPosition: Int): StoreInfo {
        return childData[groupPosition][childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Ids are just positions, and hasStableIds returns false, so the list does not keep them
        // across data changes.
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Null until setExpClickListener is called; it is read at bind time, so a listener set later
     * only reaches rows bound after that.
     */
    private var expClickListener: ExpClickLisener? = null

    /**
     * 设置子标签控件的点击事件，item的点击事件需在初始化方法的时候注册
     */
    fun setExpClickListener(listener: ExpClickLisener?) {
        expClickListener = listener
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var holder:ViewHolderGroup?=null
        // A recycled row already carries its holder in the tag, so findViewById only runs when a
        // new row is inflated.
        val convertView = if (convertView==null){
            val convertView = LayoutInflater.from(context).inflate(R.layout.store_layout_listgroupitem,parent,false)
            holder = ViewHolderGroup(convertView)
            convertView.tag = holder
            convertView
        }else{
            holder = convertView.tag as ViewHolderGroup
            convertView
        }
        val data = groupAt(groupPosition)
        holder?.let { it.tvName.text = data.name
            // When status equals "602", the address action is shown and the status text is hidden;
            // any other value hides the address view and shows getStatusTip().
            if (data.status == "602"){
                it.tvAddress.visibility = View.VISIBLE
                it.tvStatus.visibility = View.GONE
            }else{
                it.tvAddress.visibility = View.GONE
                it.tvStatus.visibility = View.VISIBLE
                it.tvStatus.text = data.getStatusTip()
            }
            // The handler is set again on every bind because a recycled row must capture the
            // current row's data, not the data it was first bound to.
            expClickListener?.run {
                it.tvAddress.setOnClick { view ->
                    onStoreAddClick(view,data)
                }
            }
        }

        return convertView
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var holder:ViewHolderItem?=null
        val convertView = if (convertView==null) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.store_layout_listitem,parent,false)
            holder = ViewHolderItem(itemView)
            itemView.tag = holder
            itemView
        }else {
            holder = convertView.tag as ViewHolderItem
            convertView
        }
        val data = childAt(groupPosition, childPosition)
        holder?.let {
            it.tvName.text = data.name
            // A storeSyncStatus of "3" shows the status tip and hides the clerks action; any other
            // value does the reverse.
            it.tvStatus.visibility = if (data.storeSyncStatus == "3") View.VISIBLE else View.GONE
            it.tvStatus.text = data.getStatusTip()
            it.tvClerks.visibility = if (data.storeSyncStatus == "3") View.GONE else View.VISIBLE
            expClickListener?.run {
                it.tvClerks.setOnClick { view ->
                    onClerksClick(view,data)
                }
            }
        }
        return convertView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Every child reports itself selectable, so child clicks are delivered for all store rows.
        return true
    }

    /**
     * Caches a group row's views so that rebinding skips view lookups.
     */
    class ViewHolderGroup(gv: View){
        val tvName: TextView = gv.findViewById(R.id.tv_gsname)
        val tvAddress: TextView = gv.findViewById(R.id.tv_stroreadd)
        val tvStatus: TextView = gv.findViewById(R.id.tv_gsstatus)
    }

    class ViewHolderItem(cv: View){
        val tvName: TextView = cv.findViewById(R.id.tv_strorename)
        val tvClerks: TextView = cv.findViewById(R.id.tv_clerks)
        val tvStatus: TextView = cv.findViewById(R.id.tv_store_status)
    }

    /**
     * 点击回调
     */
    interface ExpClickLisener{
        /**
         * Called with the group's AgencyInfo when its address view is tapped.
         */
        fun onStoreAddClick(view:View,agencyInfo: AgencyInfo)
        /**
         * Called with the child's StoreInfo when its clerks view is tapped.
         */
        fun onClerksClick(view: View,storeInfo: StoreInfo)
    }
}
