// Stand-in for Anko Commons (org.jetbrains.anko), not served by any registry: only the members this app calls.
package org.jetbrains.anko

import android.view.View

/** findViewById that fails when the id is missing instead of returning null. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T
