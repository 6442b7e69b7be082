package com.sellalin.volunteer.widget

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText for names: emoji and other characters outside the Basic Multilingual Plane are
 * dropped as they are typed or pasted.
 */
class CustomEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    init {
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            for (i in start until end) {
                val c = source[i]
                if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL.toInt()) {
                    kept.append(c)
                }
            }
            if (kept.length == end - start) null else kept
        }
    }
}
