// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served by any registry: only the members this app calls.
package com.bigkoo.pickerview.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.bigkoo.pickerview.configure.PickerOptions

/**
 * A picker shown over the activity's content: a dimmed full-screen layer (a tap on it dismisses) with the
 * caller's layout at the bottom. The wheels go into the layout's view with the first of [containerIds] found
 * (else into the layout's root).
 */
abstract class BasePickerView(context: Context, protected val options: PickerOptions, vararg containerIds: String) {

    protected val activity: Activity = findActivity(context)

    private val outer = FrameLayout(activity).apply {
        setBackgroundColor(0x60000000)
        setOnClickListener { dismiss() }
    }

    /** The inflated custom layout. */
    protected val contentView: View = LayoutInflater.from(activity).inflate(options.layoutRes, outer, false)

    /** The row the subclasses put their wheels in. */
    internal val wheelRow = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL }

    init {
        outer.addView(contentView, (contentView.layoutParams as FrameLayout.LayoutParams).apply { gravity = Gravity.BOTTOM })
        options.customListener?.customLayout(contentView)
        val container = containerIds.asSequence()
            .map { activity.resources.getIdentifier(it, "id", activity.packageName) }
            .filter { it != 0 }
            .mapNotNull { contentView.findViewById<ViewGroup>(it) }
            .firstOrNull() ?: contentView as ViewGroup
        container.addView(wheelRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    internal fun addWheel(wheel: WheelView) {
        wheelRow.addView(wheel, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }

    val isShowing: Boolean
        get() = outer.parent != null

    fun show() {
        if (isShowing) return
        activity.findViewById<ViewGroup>(android.R.id.content)
            .addView(outer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun dismiss() {
        (outer.parent as? ViewGroup)?.removeView(outer)
    }

    private companion object {
        fun findActivity(context: Context): Activity {
            var c = context
            while (c !is Activity) {
                c = (c as? ContextWrapper)?.baseContext ?: throw IllegalArgumentException("A picker needs an Activity context")
            }
            return c
        }
    }
}
