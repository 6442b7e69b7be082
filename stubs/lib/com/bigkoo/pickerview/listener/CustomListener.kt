// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.listener

import android.view.View

/** Receives the inflated custom picker layout once, so the caller can wire its own buttons. */
interface CustomListener {
    fun customLayout(v: View?)
}
