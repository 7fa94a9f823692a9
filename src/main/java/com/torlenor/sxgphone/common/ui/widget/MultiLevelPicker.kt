/*
 * Builds a horizontal row of one to four cascading wheel views for choosing a path through nested
 * option lists. Each wheel's selection listener records the chosen item text and index, then
 * reloads every wheel to its right from nested lists indexed by the current selections. The index
 * fields are shared: they seed each wheel's starting position when the row is built, and the
 * listeners rewrite them. The option tree and the level lists must be filled before makeCenterView
 * runs, and onSubmit reports the four item texts plus an id looked up in the option tree.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.widget.WheelView

class MultiLevelPicker protected constructor() : WheelPicker(null) {
    /**
     * Lateinit, so makeCenterView and onSubmit throw UninitializedPropertyAccessException if
     * either runs before this is assigned.
     */
    private lateinit var options: ArrayList<FirstLevelItem>
    /**
     * makeCenterView rejects values outside 1..4, and createWheelView splits the screen width by
     * this count.
     */
    private val levelCount = 0 // number of wheels shown

    // support four level at most
    private val level1Values: ArrayList<String> = ArrayList()
    /**
     * Indexed by the first-level index; level3Values is indexed [first][second] and level4Values
     * [first][second][third], each innermost list being what one wheel shows.
     */
    private val level2Values: ArrayList<ArrayList<String>> = ArrayList()
    private val level3Values: ArrayList<ArrayList<ArrayList<String>>> =
        ArrayList()
    private val level4Values: ArrayList<ArrayList<ArrayList<ArrayList<String>>>> =
        ArrayList()

    private var listener: OnPickedListener? = null
    /**
     * Null until makeCenterView creates the wheel, so the listeners' null checks skip levels that
     * are not shown.
     */
    private var firstWheel: WheelView? = null
    private var secondWheel: WheelView? = null
    private var thirdWheel: WheelView? = null
    private var fourthWheel: WheelView? = null
    /**
     * Holds the displayed item string passed to onSelected, not a PickerItem id.
     */
    private var firstId: String? = null
    private var secondId: String? = null
    private var thirdId: String? = null
    private var fourthId: String? = null
    /**
     * Starting position of each wheel when built, and the position a lower wheel keeps when a
     * selection change did not come from the user scrolling.
     */
    private var firstIndex = 0
    private var secondIndex = 0
    private var thirdIndex = 0
    private var fourthIndex = 0


    /**
     * Set level result listener
     * @param listener [OnPickedListener]
     */
    fun setOnPickListener(listener: OnPickedListener) {
        this.listener = listener
    }

    override fun makeCenterView(): View {
        // An empty option tree is rejected before any view is built.
        if (options.size == 0) {
            throw IllegalArgumentException("\u9009\u9879\u5217\u8868\u4e0d\u80fd\u4e3a\u7a7a")
        }
        if (1 > levelCount || 4 < levelCount) {
            throw IllegalArgumentException("\u81f3\u5c11\u5c55\u793a\u4e00\u7ea7\u6ed1\u8f6e\u9009\u62e9\u83dc\u5355\uff0c\u6700\u591a\u5c55\u793a4\u7ea7\u6ed1\u8f6e\u9009\u62e9\u83dc\u5355")
        }
        val linearLayout = LinearLayout(activity)
        linearLayout.orientation = LinearLayout.HORIZONTAL
        linearLayout.gravity = Gravity.CENTER
        val firstWheelView = createWheelView()
        firstWheelView.setItems(level1Values, firstIndex)
        firstWheelView.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(isUserScroll: Boolean, index: Int, item: String?) {
                firstId = item
                firstIndex = index
                if (secondWheel != null) {
                    // A user scroll resets lower wheels to index 0. Example: scrolling the first
                    // wheel to 2 loads level2Values[2], level3Values[2][0] and
                    // level4Values[2][0][0], each at index 0.
                    secondWheel!!.setItems(level2Values[firstIndex], if (isUserScroll) 0 else secondIndex)
                }
                if (thirdWheel != null) {
                    thirdWheel!!.setItems(level3Values[firstIndex][0], if (isUserScroll) 0 else thirdIndex)
                }
                if (fourthWheel != null) {
                    fourthWheel!!.setItems(
                        level4Values[firstIndex][0][0],
                        if (isUserScroll) 0 else fourthIndex
                    )
                }
            }
        })
        firstWheel = firstWheelView
        linearLayout.addView(firstWheel)
        // A deeper wheel is created only when levelCount reaches its level, and its first items
        // come from the indices already stored for the wheels to its left.
        if (levelCount >= 2) {
            val secondWheelView = createWheelView()
            secondWheelView.setItems(level2Values[firstIndex], secondIndex)
            secondWheelView.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
                override fun onSelected(isUserScroll: Boolean, index: Int, item: String?) {
                    secondId = item
                    secondIndex = index
                    // Changing the second wheel reloads the third wheel from the list under the
                    // current first and second indices; the fourth wheel takes the first
                    // third-level entry.
                    if (thirdWheel != null) {
                        thirdWheel!!.setItems(
                            level3Values[firstIndex][secondIndex],
                            if (isUserScroll) 0 else thirdIndex
                        )
                    }
                    if (fourthWheel != null) {
                        fourthWheel!!.setItems(
                            level4Values[firstIndex][secondIndex][0],
                            if (isUserScroll) 0 else fourthIndex
                        )
                    }
                }
            })
            secondWheel = secondWheelView
            linearLayout.addView(secondWheel)
        }
        if (levelCount >= 3) {
            val thirdWheelView = createWheelView()
            thirdWheelView.setItems(level3Values[firstIndex][secondIndex], thirdIndex)
            thirdWheelView.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
                override fun onSelected(isUserScroll: Boolean, index: Int, item: String?) {
                    thirdId = item
                    thirdIndex = index
                    // Only the fourth wheel depends on the third wheel's selection.
                    if (fourthWheel != null) {
                        fourthWheel!!.setItems(
                            level4Values[firstIndex][secondIndex][thirdIndex],
                            if (isUserScroll) 0 else fourthIndex
                        )
                    }
                }
            })
            thirdWheel = thirdWheelView
            linearLayout.addView(thirdWheel)
        }
        if (levelCount >= 4) {
            val fourthWheelView = createWheelView()
            fourthWheelView.setItems(level4Values[firstIndex][secondIndex][thirdIndex], fourthIndex)
            fourthWheelView.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
                override fun onSelected(isUserScroll: Boolean, index: Int, item: String?) {
                    // The last wheel has no wheels to its right, so it only records its selection.
                    fourthId = item
                    fourthIndex = index
                }
            })
            fourthWheel = fourthWheelView
            linearLayout.addView(fourthWheel)
        }
        return linearLayout
    }

    private fun createWheelView(): WheelView {
        val wheelView = WheelView(activity)
        // Each wheel gets an equal share of the screen width, e.g. 1080 px over 3 levels gives 360
        // px; -2 is the WRAP_CONTENT height.
        wheelView.layoutParams = LinearLayout.LayoutParams(screenWidthPixels / levelCount, -2)
        wheelView.textSize = textSize
        wheelView.setTextColor(textColorNormal, textColorFocus)
        wheelView.setLineVisible(lineVisible)
        wheelView.lineColor = lineColor
        wheelView.offset = offset
        return wheelView
    }


    /**
     * Nothing is reported when no listener is set; the last argument walks the option tree using
     * all four stored indices.
     */
    override fun onSubmit() {
        listener?.onPicked(
            firstId,
            secondId,
            thirdId,
            fourthId,
            options[firstIndex].children[secondIndex].children[thirdIndex].children[fourthIndex].id
        )
    }

    /**
     * The fifth argument receives the id of the fourth-level PickerItem found by onSubmit.
     */
    interface OnPickedListener {
        /**
         * Result of level four menu
         * @param one Level 1 rotating menu
         * @param two Level 2 rotating menu
         * @param three Level 3 rotating menu
         * @param four Level 4 rotating menu
         */
        fun onPicked(
            one: String?,
            two: String?,
            three: String?,
            four: String?,
            five: String?
        )
    }

    open class PickerItem(
        val id: String = "",
        val value: String = ""
    )

    /**
     * The first three levels carry child lists, while ThirdLevelItem children are plain PickerItem
     * leaves, so the tree is at most four levels deep.
     */
    class FirstLevelItem : PickerItem() {
        val children: ArrayList<SecondLevelItem> = ArrayList()
    }

    class SecondLevelItem : PickerItem() {
        val children: ArrayList<ThirdLevelItem> = ArrayList()
    }

    class ThirdLevelItem : PickerItem() {
        val children: ArrayList<PickerItem> = ArrayList()
    }

}
