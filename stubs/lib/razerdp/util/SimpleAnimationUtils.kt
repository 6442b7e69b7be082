// Stand-in for razerdp BasePopup's SimpleAnimationUtils (razerdp.util), absent from the served BasePopup 3.1.8:
// only the members this app calls.
package razerdp.util

import android.view.animation.Animation
import android.view.animation.TranslateAnimation

object SimpleAnimationUtils {

    /** Moves the view vertically from [fromY] to [toY] px (relative to its position) over [duration] ms. */
    @JvmStatic
    fun getTranslateVerticalAnimation(fromY: Int, toY: Int, duration: Int): Animation =
        TranslateAnimation(0f, 0f, fromY.toFloat(), toY.toFloat()).apply {
            this.duration = duration.toLong()
        }
}
