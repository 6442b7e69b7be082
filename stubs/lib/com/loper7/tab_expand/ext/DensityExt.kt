// Stand-in for tab_expand (com.loper7.tab_expand), not served by any registry: only the members this app calls.
package com.loper7.tab_expand.ext

import android.content.Context
import android.content.res.Resources

/** This many dp in whole pixels of the device display. */
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/** [dp] dp in whole pixels of this context's display. */
fun Context.toPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
