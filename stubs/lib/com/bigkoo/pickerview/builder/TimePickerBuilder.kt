// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

/** Builds a date/time picker shown over the activity of [context]; it starts at the current time. */
class TimePickerBuilder(private val context: Context?, private val listener: OnTimeSelectListener?) : PickerBuilder<TimePickerBuilder>() {
    /** Which wheels show: year, month, day, hour, minute, second. */
    fun setType(type: BooleanArray) = apply { options.type = type }

    fun build(): TimePickerView = TimePickerView(requireNotNull(context), options, listener)
}
