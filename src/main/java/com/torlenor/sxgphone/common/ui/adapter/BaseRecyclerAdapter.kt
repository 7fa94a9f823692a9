/*
 * Adapts one item list to both a RecyclerView and a ListView-style ListAdapter, with one layout
 * resource and SmartViewHolder shared by both paths. RecyclerView goes through onCreateViewHolder
 * and onBindViewHolder. ListAdapter callers go through getView, which reuses the holder stored in
 * each row view's tag. Both paths end in the subclass's bindItem. A row fades in the first time a
 * position past the highest one animated so far is shown, and replaceItems resets that tracking
 * after notifying both kinds of observers.
 */
package com.torlenor.sxgphone.common.ui.adapter

import android.database.DataSetObservable
import android.database.DataSetObserver
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListAdapter

abstract class BaseRecyclerAdapter<T>  : RecyclerView.Adapter<RecyclerView.ViewHolder>, ListAdapter {

    private val layoutId: Int
    private val dataSetObservable = DataSetObservable()
    /**
     * Highest position faded in so far; -1 means none, so position 0 still animates, and scrolling
     * back to lower positions does not replay the fade.
     */
    private var lastAnimatedPosition = -1
    private var animateItems = true
    private var itemClickListener: AdapterView.OnItemClickListener? = null

    private val items: MutableList<T>



    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // layoutPosition is the holder's place in the current layout; the cast holds because every
        // holder is made by createSmartViewHolder.
        animateItemIn(holder as SmartViewHolder, holder.layoutPosition)
    }

    // Fades in each item the first time its position is shown
    private fun animateItemIn(holder: SmartViewHolder, position: Int) {
        if (animateItems && lastAnimatedPosition < position) {

            holder.itemView.alpha = 0f
            holder.itemView.animate()
                    .alpha(1f)
                    .start()

            lastAnimatedPosition = position
        }
    }

    fun bindItem(holder: SmartViewHolder, position: Int) {
        // Positions at or past the list size pass null as the item, so subclasses must accept a
        // null item.
        this.bindItem(holder, if (position < this.items.size) this.items[position] else null, position)
    }

    protected abstract fun bindItem(holder: SmartViewHolder, item: T?, position: Int)

    fun createSmartViewHolder(parent: ViewGroup, viewType: Int): SmartViewHolder {
        // attachToRoot is false so the RecyclerView or ListView adds the row itself, while parent
        // still supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(this.layoutId, parent, false)

        return SmartViewHolder(view, itemClickListener)
    }

    fun replaceItems(collection: Collection<T>): BaseRecyclerAdapter<T> {
        this.items.clear()
        this.items.addAll(collection)
        this.notifyDataSetChanged()
        // Both calls are needed: notifyDataSetChanged reaches RecyclerView, while
        // notifyItemsChanged reaches DataSetObservers registered through the ListAdapter side.
        notifyItemsChanged()

        // Reset after the swap so the new contents fade in again from position 0.
        this.lastAnimatedPosition = -1
        return this
    }



    override fun registerDataSetObserver(observer: DataSetObserver) {
        this.dataSetObservable.registerObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        this.dataSetObservable.unregisterObserver(observer)
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun areAllItemsEnabled(): Boolean {
        return true
    }

    override fun isEnabled(position: Int): Boolean {
        return true
    }


    constructor(collection: Collection<T>, @LayoutRes layoutId: Int, listener: AdapterView.OnItemClickListener?) : this(collection, layoutId) {
        if (listener != null) {
            setOnItemClickListener(listener)
        }
    }


    constructor(collection: Collection<T>, @LayoutRes layoutId: Int) {
        // Copies the collection, so later changes to the caller's collection do not change the
        // adapter's items.
        this.items = ArrayList(collection)
        this.layoutId = layoutId

        setHasStableIds(false)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        this.bindItem(holder as SmartViewHolder, position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createSmartViewHolder(viewGroup, viewType)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var rowView = convertView

        val holder: SmartViewHolder
        if (rowView != null) {
            // A recycled row carries the holder stored in its tag when it was first created below.
            holder = rowView.getTag() as SmartViewHolder
        } else {
            holder = createSmartViewHolder(parent, this.getItemViewType(position))
            rowView = holder.itemView
            rowView!!.tag = holder
        }

        // Outside a RecyclerView adapterPosition stays -1, so this stored position is what onClick
        // reports.
        holder.setBoundPosition(position)
        bindItem(holder, position)
        animateItemIn(holder, position)

        return rowView!!
    }

    override fun getItem(position: Int): T {
        return this.items[position]
    }

    override fun isEmpty(): Boolean {
        return count == 0
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Holders capture the listener when they are created, so a listener set later reaches only
     * holders created after this call.
     */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener): BaseRecyclerAdapter<T> {
        this.itemClickListener = listener

        return this
    }

    fun notifyItemsChanged() {
        this.dataSetObservable.notifyChanged()
    }
}
