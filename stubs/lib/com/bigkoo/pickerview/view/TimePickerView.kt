// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.view

import android.content.Context
import android.view.View
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar
import java.util.Date

/**
 * Wheels for year (1900-2100), month, day, hour, minute and second, those chosen by the builder's type shown;
 * they start at the current time. The day wheel follows the chosen year and month.
 */
class TimePickerView internal constructor(
    context: Context,
    options: PickerOptions,
    private val listener: OnTimeSelectListener?
) : BasePickerView(context, options, "timepicker", "optionspicker") {

    private val wheels = List(6) { WheelView(activity, options) }

    init {
        val now = Calendar.getInstance()
        val values = intArrayOf(
            now.get(Calendar.YEAR) - START_YEAR, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) - 1,
            now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)
        )
        wheels.forEachIndexed { i, wheel ->
            addWheel(wheel)
            wheel.visibility = if (options.type.getOrElse(i) { false }) View.VISIBLE else View.GONE
            if (i != 2) {
                wheel.items = when (i) {
                    0 -> (START_YEAR..END_YEAR).map { "${it}年" }
                    1 -> (1..12).map { "%02d月".format(it) }
                    3 -> (0..23).map { "%02d时".format(it) }
                    4 -> (0..59).map { "%02d分".format(it) }
                    else -> (0..59).map { "%02d秒".format(it) }
                }
                wheel.currentItem = values[i]
            }
        }
        fillDays(values[2])
        wheels[0].onItemSelected = { fillDays(wheels[2].currentItem) }
        wheels[1].onItemSelected = { fillDays(wheels[2].currentItem) }
    }

    /** Hands the date the wheels show to the select listener. */
    fun returnData() {
        listener?.onTimeSelect(selectedDate(), contentView)
    }

    private fun fillDays(dayIndex: Int) {
        val month = Calendar.getInstance().apply {
            clear()
            set(START_YEAR + wheels[0].currentItem, wheels[1].currentItem, 1)
        }
        wheels[2].items = (1..month.getActualMaximum(Calendar.DAY_OF_MONTH)).map { "%02d日".format(it) }
        wheels[2].currentItem = dayIndex
    }

    private fun selectedDate(): Date = Calendar.getInstance().apply {
        clear()
        set(
            START_YEAR + wheels[0].currentItem, wheels[1].currentItem, wheels[2].currentItem + 1,
            wheels[3].currentItem, wheels[4].currentItem, wheels[5].currentItem
        )
    }.time

    private companion object {
        const val START_YEAR = 1900
        const val END_YEAR = 2100
    }
}
