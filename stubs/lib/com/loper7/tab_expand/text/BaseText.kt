// Stand-in for tab_expand (com.loper7.tab_expand), not served by any registry: only the members this app calls.
package com.loper7.tab_expand.text

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.google.android.material.tabs.TabLayout

/**
 * Tab titles with their own size (sp) and boldness for the selected and the other tabs: each tab of the bound
 * TabLayout gets a TextView with its title, in the TabLayout's text colours.
 */
class BaseText {
    private var tabLayout: TabLayout? = null
    private var normalTextBold = false
    private var selectTextBold = false
    private var normalTextSize = 14f
    private var selectTextSize = 14f

    fun bindTabLayout(tabLayout: TabLayout): BaseText {
        this.tabLayout = tabLayout
        return this
    }

    fun setNormalTextBold(bold: Boolean): BaseText {
        normalTextBold = bold
        return this
    }

    fun setSelectTextBold(bold: Boolean): BaseText {
        selectTextBold = bold
        return this
    }

    fun setNormalTextSize(size: Float): BaseText {
        normalTextSize = size
        return this
    }

    fun setSelectTextSize(size: Float): BaseText {
        selectTextSize = size
        return this
    }

    /** Styles the bound TabLayout's current tabs and restyles them whenever the selection changes. */
    fun bind() {
        val tabLayout = requireNotNull(tabLayout) { "bindTabLayout first" }
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i) ?: continue
            tab.customView = TextView(tabLayout.context).apply {
                text = tab.text
                gravity = Gravity.CENTER
                setTextColor(tabLayout.tabTextColors)
            }
            style(tab)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = style(tab)

            override fun onTabUnselected(tab: TabLayout.Tab) = style(tab)

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
    }

    private fun style(tab: TabLayout.Tab) {
        val textView = tab.customView as? TextView ?: return
        val selected = tab.isSelected
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (selected) selectTextSize else normalTextSize)
        textView.typeface = if (if (selected) selectTextBold else normalTextBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }
}
