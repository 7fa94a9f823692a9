/*
 * Implements all three tab callbacks as no-ops, so subclasses override only the ones they need.
 */
package com.torlenor.sxgphone.common.util

import android.support.design.widget.TabLayout

open class TabSelectionAdapter :TabLayout.OnTabSelectedListener{

    override fun onTabReselected(tab: TabLayout.Tab) {
        // 什么都不做
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        // 什么都不做
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // 什么都不做

    }
}
