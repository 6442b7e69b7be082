// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

/** Builds an options picker (up to three linked wheels) shown over the activity of [context]. */
class OptionsPickerBuilder(private val context: Context?, private val listener: OnOptionsSelectListener?) : PickerBuilder<OptionsPickerBuilder>() {
    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(requireNotNull(context), options, listener)

    /** build() without a type argument, for callers that give none (e.g. `build() as OptionsPickerView<Any>`). */
    @JvmName("buildAny")
    fun build(): OptionsPickerView<Any> = build<Any>()
}
