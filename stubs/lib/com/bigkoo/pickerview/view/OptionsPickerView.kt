// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.view

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.contrarywind.interfaces.IPickerViewData

/**
 * Up to three linked wheels: the second shows options2Items[first], the third options3Items[first][second].
 * Items show their IPickerViewData text, else toString().
 */
class OptionsPickerView<T> internal constructor(
    context: Context,
    options: PickerOptions,
    private val listener: OnOptionsSelectListener?
) : BasePickerView(context, options, "optionspicker") {

    private val wheel1 = WheelView(activity, options)
    private val wheel2 = WheelView(activity, options)
    private val wheel3 = WheelView(activity, options)
    private var options2Items: List<List<T>>? = null
    private var options3Items: List<List<List<T>>>? = null

    init {
        addWheel(wheel1)
        addWheel(wheel2)
        addWheel(wheel3)
        wheel1.onItemSelected = { fillSecond(it) }
        wheel2.onItemSelected = { fillThird(wheel1.currentItem, it) }
        setPicker(null)
    }

    fun setPicker(optionsItems: List<T>?) {
        setPicker(optionsItems, null, null)
    }

    fun setPicker(options1Items: List<T>?, options2Items: List<List<T>>?, options3Items: List<List<List<T>>>?) {
        this.options2Items = options2Items
        this.options3Items = options3Items
        fill(wheel1, options1Items)
        fillSecond(0)
    }

    /** Hands the wheels' current indexes to the select listener. */
    fun returnData() {
        // In this stub the listener's view argument is always the inflated custom layout, unlike
        // Android-PickerView, which passes the view that was clicked.
        listener?.onOptionsSelect(wheel1.currentItem, wheel2.currentItem, wheel3.currentItem, contentView)
    }

    private fun fillSecond(index1: Int) {
        fill(wheel2, options2Items?.let { it.getOrNull(index1) ?: emptyList() })
        fillThird(index1, 0)
    }

    private fun fillThird(index1: Int, index2: Int) {
        fill(wheel3, options3Items?.let { it.getOrNull(index1)?.getOrNull(index2) ?: emptyList() })
    }

    private fun fill(wheel: WheelView, items: List<T>?) {
        wheel.visibility = if (items == null) View.GONE else View.VISIBLE
        wheel.items = items.orEmpty().map { if (it is IPickerViewData) it.pickerViewText else it.toString() }
    }
}
