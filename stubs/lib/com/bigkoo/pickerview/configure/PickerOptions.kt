// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.configure

import com.bigkoo.pickerview.listener.CustomListener

/** The settings a builder collects for its picker. Text size is in sp. */
class PickerOptions {
    var layoutRes = 0
    var customListener: CustomListener? = null
    var textSizeContent = 18
    var lineSpacingMultiplier = 1.6f
    var dividerColor = 0xFFD5D5D5.toInt()
    var textColorCenter = 0xFF2A2A2A.toInt()
    var textColorOut = 0xFFA8A8A8.toInt()
    var itemsVisibleCount = 7

    /** Time picker wheels shown: year, month, day, hour, minute, second. */
    var type = booleanArrayOf(true, true, true, false, false, false)
}
