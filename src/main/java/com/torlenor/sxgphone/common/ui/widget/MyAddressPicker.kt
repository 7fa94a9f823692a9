/*
 * Keeps three selected indices. The wheels write them, and cities and counties read them to refill
 * the lower wheels. makeCenterView builds three wheels, each sized to a share of the screen width,
 * but adds the county wheel only outside bank mode. onSubmit turns the indices back into names and
 * an area id for the listener. bankMode is read only in makeCenterView and onSubmit, so a change
 * affects the layout only if made before the view is built.
 */
package com.torlenor.sxgphone.common.ui.widget

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import cn.qqtheme.framework.picker.WheelPicker
import cn.qqtheme.framework.widget.WheelView

/**
 * Province/city/county picker over the parsed city.json. Bank mode shows only province and city,
 * and then reports an empty county and the city's areaId.
 */
class MyAddressPicker(activity: Activity, private val provinces: ArrayList<Province>) : WheelPicker(activity) {
    private var bankMode = false
    private var listener: OnAddressPickListener? = null
    private var provinceIndex = 0
    private var cityIndex = 0
    private var countyIndex = 0

    fun setBankMode(bankMode: Boolean) {
        this.bankMode = bankMode
    }

    fun setOnAddressPickListener(listener: OnAddressPickListener) {
        this.listener = listener
    }

    /**
     * Throws if provinces is empty or provinceIndex is past its end.
     */
    private fun cities() = provinces[provinceIndex].cities

    /**
     * A cityIndex past the city list yields an empty county list instead of throwing.
     */
    private fun counties() = cities().getOrNull(cityIndex)?.counties ?: ArrayList()

    override fun makeCenterView(): View {
        // Two columns in bank mode, otherwise three.
        val levels = if (bankMode) 2 else 3
        val layout = LinearLayout(activity)
        layout.gravity = Gravity.CENTER
        val provinceWheel = createWheelView(levels)
        val cityWheel = createWheelView(levels)
        val countyWheel = createWheelView(levels)
        provinceWheel.setItems(provinces.map { it.name }, provinceIndex)
        cityWheel.setItems(cities().map { it.name }, cityIndex)
        countyWheel.setItems(counties().map { it.name }, countyIndex)
        // A wheel the user turned resets the wheels below it to their first entry.
        provinceWheel.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(isUserScroll: Boolean, selectedIndex: Int, item: String?) {
                provinceIndex = selectedIndex
                if (isUserScroll) {
                    cityIndex = 0
                    countyIndex = 0
                }
                // A selection the user did not make keeps the stored lower indices, so the initial
                // choices survive this refill.
                cityWheel.setItems(cities().map { it.name }, cityIndex)
                countyWheel.setItems(counties().map { it.name }, countyIndex)
            }
        })
        cityWheel.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(isUserScroll: Boolean, selectedIndex: Int, item: String?) {
                cityIndex = selectedIndex
                if (isUserScroll) countyIndex = 0
                countyWheel.setItems(counties().map { it.name }, countyIndex)
            }
        })
        countyWheel.setOnWheelViewListener(object : WheelView.OnWheelViewListener() {
            override fun onSelected(isUserScroll: Boolean, selectedIndex: Int, item: String?) {
                countyIndex = selectedIndex
            }
        })
        layout.addView(provinceWheel)
        layout.addView(cityWheel)
        if (!bankMode) layout.addView(countyWheel)
        return layout
    }

    private fun createWheelView(levels: Int): WheelView {
        val wheelView = WheelView(activity)
        // Each wheel gets screenWidthPixels / levels; 1080 px over 3 gives 360 each. -2 is
        // WRAP_CONTENT for the height.
        wheelView.layoutParams = LinearLayout.LayoutParams(screenWidthPixels / levels, -2)
        wheelView.textSize = textSize
        wheelView.setTextColor(textColorNormal, textColorFocus)
        wheelView.setLineVisible(lineVisible)
        wheelView.lineColor = lineColor
        wheelView.offset = offset
        return wheelView
    }

    override fun onSubmit() {
        val province = provinces[provinceIndex]
        // A province with no cities makes this lookup throw IndexOutOfBoundsException.
        val city = province.cities[cityIndex]
        // A countyIndex past the list is treated like bank mode: empty county name, with the
        // city's areaId used instead.
        val county = if (bankMode) null else city.counties.getOrNull(countyIndex)
        listener?.onAddressPicked(province.name, city.name, county?.name ?: "", county?.areaId ?: city.areaId)
    }

    interface OnAddressPickListener {
        fun onAddressPicked(province: String, city: String, county: String, areaId: String)
    }

    /**
     * All parameters have defaults, which also gives the JVM a no-argument constructor.
     */
    class Province(val name: String = "", val areaId: String = "", val cities: ArrayList<City> = ArrayList())

    class City(val name: String = "", val areaId: String = "", val counties: ArrayList<County> = ArrayList())

    class County(val name: String = "", val areaId: String = "")
}
