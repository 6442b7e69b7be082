// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.builder

import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.CustomListener

/** The setters the options and time pickers' builders share; each gives back the builder [B] it is called on. */
abstract class PickerBuilder<B : PickerBuilder<B>> {
    protected val options = PickerOptions()

    @Suppress("UNCHECKED_CAST")
    private fun set(block: PickerOptions.() -> Unit): B = apply { options.block() } as B

    fun setContentTextSize(textSizeContent: Int) = set { this.textSizeContent = textSizeContent }

    fun setLineSpacingMultiplier(lineSpacingMultiplier: Float) = set { this.lineSpacingMultiplier = lineSpacingMultiplier }

    fun setDividerColor(dividerColor: Int) = set { this.dividerColor = dividerColor }

    fun setTextColorCenter(textColorCenter: Int) = set { this.textColorCenter = textColorCenter }

    fun setTextColorOut(textColorOut: Int) = set { this.textColorOut = textColorOut }

    fun setItemVisibleCount(count: Int) = set { itemsVisibleCount = count }

    /** The picker's layout; [listener] gets it right after inflation. */
    fun setLayoutRes(res: Int, listener: CustomListener?) = set {
        layoutRes = res
        customListener = listener
    }
}
