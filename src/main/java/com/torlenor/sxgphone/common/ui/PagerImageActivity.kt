/*
 * Shows the images passed under the "imgids" extra in a swipeable pager, opened through ARouter at
 * its route path. Injection fills imageData before initTitle sets the first title and initViews
 * builds the pager. After that a page listener rewrites the title to the selected position out of
 * the total count.
 */
package com.torlenor.sxgphone.common.ui

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.github.chrisbanes.photoview.PhotoView
import com.torlenor.sxgphone.common.R
import com.torlenor.sxgphone.common.pojo.DataDto
import com.torlenor.sxgphone.common.ui.widget.PhotoViewPager
import com.torlenor.sxgphone.common.util.GlideUtil

@Route(path = "/comm/PagerImageActivity")
class PagerImageActivity : BaseActivity() {
    /**
     * Null when the extra is missing; the title then shows the plain text and the pager has no
     * pages.
     */
    @Autowired(name = "imgids")
    @JvmField
    var imageData: DataDto<String>? = null

    /**
     * imageData is filled from the "imgids" extra before initTitle and initViews run.
     */
    override fun shouldInjectRoutes(): Boolean {
        return true
    }

    /**
     * Inflates the pager layout into the base contentLayout and attaches it there.
     */
    override fun createContentView(viewGroup: ViewGroup): View? {
        return View.inflate(this@PagerImageActivity, R.layout.comm_layout_pagerimageview,
                viewGroup)
    }

    /**
     * Replaces the base hook, so setTitleBar, initTitleBar and initToolBar do not run. With one
     * image or none the plain title is used; with 5 images and itemIndex 2 the title ends in
     * "(3/5)".
     */
    override fun initTitle() {
        val imageSize: Int = imageData?.items?.size ?: 0

        val title = if (imageSize < 2) {
            getString(R.string.img_pre)
        } else {
            getString(R.string.img_pre) +
                    "(${(imageData?.itemIndex ?: 0) + 1}" +
                    "/${imageSize})"
        }
        toolBar.setTitle(title)
    }

    /**
     * Replaces the base hook without calling super, so initData does not run for this screen.
     */
    override fun initViews() {
        val pager: PhotoViewPager = findViewById(R.id.pager)
        pager.adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return imageData?.items?.size ?: 0
            }

            override fun isViewFromObject(view: View, item: Any): Boolean {
                return view === item
            }

            // Each page inflates its own layout with no parent and adds it to the container
            // itself; the returned view is the key that isViewFromObject compares by identity and
            // that destroyItem removes.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = View.inflate(this@PagerImageActivity,
                        R.layout.comm_layout_singletochimageview,null)

                val photoView = view.findViewById<PhotoView>(R.id.tiv_img)
                // Only reached when getCount is above 0, so items is non-null here.
                val data = imageData?.items!![position]
                GlideUtil.loadImage(data, photoView,true, null, null, ImageView.ScaleType.FIT_CENTER)
                container.addView(view)
                return view
            }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
                container.removeView(item as View)
            }
        }
        // Set before the listener is added, so the title from initTitle is not replaced for
        // the first page.
        pager.setCurrentItem(imageData?.itemIndex ?: 0)
        pager.let { it.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // With 4 images, position 0 gives a title ending in "(1/4)".
            override fun onPageSelected(position: Int) {
                toolBar.setTitle(getString(R.string.img_pre) +
                        "(${position + 1}" +
                        "/${imageData?.items?.size})")
            }
        }) }
    }
}
