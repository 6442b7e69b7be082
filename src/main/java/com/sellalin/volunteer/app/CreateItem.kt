/*
 * Contract for one form field that builds its view, takes a preset value, validates input and
 * exposes its value and request parameters.
 */
package com.sellalin.volunteer.app

import android.content.Context
import android.view.View
import android.view.ViewGroup

interface CreateItem<T> {

    fun createView(context: Context, parent: ViewGroup, position: Int): View

    val view: View?

    fun release()

    val value: Any?

    val params: Map<String, Any?>

    fun setDefaultValue(data: T)

    fun validation(): Boolean
}
