/*
 * Shows a grid of image strings, loading each one into the loadimg_griditem view of its cell.
 * While previewEnabled is true, tapping a cell opens the image pager route; otherwise taps do
 * nothing. The click listener reads the imgList passed to the constructor, not the base adapter's
 * own copy.
 */
package com.torlenor.sxgphone.common.ui.adapter

import android.widget.AdapterView
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.pojo.DataDto
import com.torlenor.sxgphone.common.ui.BaseActivity
import com.torlenor.sxgphone.common.util.navPage

/**
 * @description 缩略图列表
 *
 */
public class LoadImgGridAdapter(private var activity : BaseActivity,private var imgList :ArrayList<String>,private var previewEnabled :Boolean = true)
    : BaseRecyclerAdapter<String>(imgList,R.layout.common_layout_loadimg_griditem,
        AdapterView.OnItemClickListener { adapterView, view, position, id ->
            if(previewEnabled){
                // Passes the whole list with the tapped position, so the preview can start at that
                // image.
                navPage(activity,"/comm/PagerImageActivity",mapOf(
                        "imgids" to DataDto<String>(imgList,position)
                ))
            }
        }) {
    // For positions past the list the item is null and is handed to the loader unchanged.
    override fun bindItem(holder: SmartViewHolder, item: String?, position: Int) {
        holder.loadImage(R.id.loadimg_griditem, item)
    }

}
