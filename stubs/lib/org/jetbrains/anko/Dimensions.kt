// Stand-in for Anko Commons (org.jetbrains.anko), not served by any registry: only the members this app calls.
package org.jetbrains.anko

import android.content.Context

/** Converts [value] dp to whole pixels for this context's display. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
