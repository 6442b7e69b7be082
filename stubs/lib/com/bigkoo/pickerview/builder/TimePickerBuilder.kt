// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

/** Builds a date/time picker shown over the activity of [context]; it starts at the current time. */
class TimePickerBuilder(private val context: Context?, private val listener: OnTimeSelectListener?) {
    private val options = PickerOptions()

    fun setContentTextSize(textSizeContent: Int) = apply { options.textSizeContent = textSizeContent }

    fun setLineSpacingMultiplier(lineSpacingMultiplier: Float) = apply { options.lineSpacingMultiplier = lineSpacingMultiplier }

    fun setDividerColor(dividerColor: Int) = apply { options.dividerColor = dividerColor }

    fun setTextColorCenter(textColorCenter: Int) = apply { options.textColorCenter = textColorCenter }

    fun setTextColorOut(textColorOut: Int) = apply { options.textColorOut = textColorOut }

    fun setItemVisibleCount(count: Int) = apply { options.itemsVisibleCount = count }

    /** Which wheels show: year, month, day, hour, minute, second. */
    fun setType(type: BooleanArray) = apply { options.type = type }

    /** The picker's layout; [listener] gets it right after inflation. */
    fun setLayoutRes(res: Int, listener: CustomListener?) = apply {
        options.layoutRes = res
        options.customListener = listener
    }

    fun build(): TimePickerView = TimePickerView(requireNotNull(context), options, listener)
}
