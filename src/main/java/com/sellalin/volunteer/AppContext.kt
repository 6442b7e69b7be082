/*
 * A context singleton wrapping INSTANCE; its first use must follow App.onCreate.
 */
package com.sellalin.volunteer

import android.content.ContextWrapper

object AppContext : ContextWrapper(INSTANCE)
