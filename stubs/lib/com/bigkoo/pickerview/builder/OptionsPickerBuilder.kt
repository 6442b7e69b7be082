// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

/** Builds an options picker (up to three linked wheels) shown over the activity of [context]. */
class OptionsPickerBuilder(private val context: Context?, private val listener: OnOptionsSelectListener?) {
    private val options = PickerOptions()

    fun setContentTextSize(textSizeContent: Int) = apply { options.textSizeContent = textSizeContent }

    fun setLineSpacingMultiplier(lineSpacingMultiplier: Float) = apply { options.lineSpacingMultiplier = lineSpacingMultiplier }

    fun setDividerColor(dividerColor: Int) = apply { options.dividerColor = dividerColor }

    fun setTextColorCenter(textColorCenter: Int) = apply { options.textColorCenter = textColorCenter }

    fun setTextColorOut(textColorOut: Int) = apply { options.textColorOut = textColorOut }

    fun setItemVisibleCount(count: Int) = apply { options.itemsVisibleCount = count }

    /** The picker's layout; [listener] gets it right after inflation. */
    fun setLayoutRes(res: Int, listener: CustomListener?) = apply {
        options.layoutRes = res
        options.customListener = listener
    }

    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(requireNotNull(context), options, listener)

    /** build() without a type argument, for callers that give none (e.g. `build() as OptionsPickerView<Any>`). */
    @JvmName("buildAny")
    fun build(): OptionsPickerView<Any> = build<Any>()
}
