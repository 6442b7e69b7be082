/*
 * Builds a horizontal filter bar in which each non-null option list becomes a tappable header that
 * opens a SpecSelectDialog anchored to it. Headers are ScreenTextView children added in call
 * order. Tapping a header toggles its checked state, and only the switch to checked opens the
 * popup. Picking an item replaces the header's title with that item and, when a callback is given,
 * forwards the item. Dismissing the popup clears the checked state through
 * SimplePopDismissListener, so the next tap opens it again.
 */
package com.sellalin.volunteer.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.home.dialog.SpecSelectDialog
import com.sellalin.volunteer.ui.volunteer.home.model.SelectSpecModel
import com.mx.draberex.ext.color
import com.mx.draberex.ext.drawable
import com.mx.draberex.ext.px
import razerdp.basepopup.BasePopupWindow

class SpecView : LinearLayout {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Headers are appended in the fixed order area, type, screen. Calling this again adds more
     * headers, because nothing removes the existing children.
     */
    fun initSPecModel(
        selectSpecModel: SelectSpecModel,
        eventArea: (String) -> Unit,
        eventType: (String) -> Unit,
        eventScreen: (String) -> Unit
    ) {
        //区域
        initAreaItem(selectSpecModel.data_special_area_list, eventArea)
        //类型
        initTypeItem(selectSpecModel.data_special_type_list, eventType)
        //筛选
        initScreenItem(selectSpecModel.data_special_screen_list, eventScreen)
    }

    /**
     * Both headers are built from the same list. The activity-status header gets no callback, so
     * its picks only change its own title.
     */
    fun initApplyRecordSpecModel(list: List<String>?) {
        //签到状态
        initSignItem(list)
        //活动状态
        initEventItem(list, null)
    }

    private fun initAreaItem(
        array: List<String>?,
        event: (String) -> Unit
    ) {
        // A null list adds no header, so the headers after it move into its place in the bar.
        if (array == null) return
        // "全部" is only the starting label. After the first pick the header shows the chosen item,
        // and the label does not come back.
        createScreenTv("全部") { tvScreen, isChecked ->
            if (isChecked) {
                // The dialog gets the header's current title along with the list. Its callback
                // sets the title before calling event, so the caller runs after the header already
                // shows the pick.
                SpecSelectDialog(context, array, tvScreen.title) {
                    tvScreen.title = it
                    event(it)
                }
                    .setAlignBackground(true)
                    .setOutSideTouchable(false)
                    .setOnDismissListener(SimplePopDismissListener(tvScreen))
                    .showPopupWindow(tvScreen)
            }
        }
    }

    private fun initTypeItem(
        array: List<String>?,
        event: (String) -> Unit
    ) {
        if (array == null) return
        // Same flow as the area header, starting from the label "类型".
        createScreenTv("类型") { tvScreen, isChecked ->
            if (isChecked) {
                SpecSelectDialog(context, array, tvScreen.title) {
                    tvScreen.title = it
                    event(it)
                }
                    .setAlignBackground(true)
                    .setOutSideTouchable(false)
                    .setOnDismissListener(SimplePopDismissListener(tvScreen))
                    .showPopupWindow(tvScreen)
            }
        }
    }

    private fun initScreenItem(
        array: List<String>?,
        event: (String) -> Unit
    ) {
        if (array == null) return
        // Same flow again, starting from the label "筛选".
        createScreenTv("筛选") { tvScreen, isChecked ->
            if (isChecked) {
                SpecSelectDialog(context, array, tvScreen.title) {
                    tvScreen.title = it
                    event(it)
                }
                    .setAlignBackground(true)
                    .setOutSideTouchable(false)
                    .setOnDismissListener(SimplePopDismissListener(tvScreen))
                    .showPopupWindow(tvScreen)
            }
        }
    }

    private fun initSignItem(
        array: List<String>?
    ) {
        if (array == null) return
        // With no callback, a pick here is visible only as the header's new text.
        createScreenTv("签到状态") { tvScreen, isChecked ->
            if (isChecked) {
                SpecSelectDialog(context, array, tvScreen.title) {
                    tvScreen.title = it
                }
                    .setAlignBackground(true)
                    .setOutSideTouchable(false)
                    .setOnDismissListener(SimplePopDismissListener(tvScreen))
                    .showPopupWindow(tvScreen)
            }
        }
    }

    /**
     * Public so a caller can add an activity-status header by itself. A null event means picks
     * only update the title.
     */
    fun initEventItem(
        array: List<String>?,
        event: ((String) -> Unit)?
    ) {
        if (array == null) return
        createScreenTv("活动状态") { tvScreen, isChecked ->
            if (isChecked) {

                SpecSelectDialog(context, array, tvScreen.title) {
                    tvScreen.title = it
                    // A safe call, so a null callback is skipped instead of throwing.
                    event?.invoke(it)
                }
                    .setAlignBackground(true)
                    .setOutSideTouchable(false)
                    .setOnDismissListener(SimplePopDismissListener(tvScreen))
                    .showPopupWindow(tvScreen)
            }
        }
    }


    private fun createScreenTv(
        title: String,
        onScreenItemSelected: (view: ScreenTextView, isChecked: Boolean) -> Unit
    ): ScreenTextView {
        val view = ScreenTextView(context)
        view.title = title
        view.setOnClickListener {
            // The state is flipped before the callback reads it. Tapping a checked header
            // therefore passes false and opens no dialog.
            view.setChecked(!view.selfChecked)
            onScreenItemSelected(view, view.selfChecked)
        }
        // MATCH_PARENT height makes each header fill the bar vertically, while its width wraps the
        // text.
        addView(view, generateLinearLayoutParams())
        return view
    }

    private fun generateLinearLayoutParams(): LayoutParams {
        return LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
    }

    internal class ScreenTextView(context: Context) :
        FrameLayout(context) {
        val tvItem: TextView = TextView(context)
        /**
         * Holds the toggle state that the click handler flips. setChecked keeps it matched to the
         * styling.
         */
        var selfChecked = false

        init {
            tvItem.textSize = 13f
            tvItem.setTextColor(color(R.color.black_66))
            // Applies the unchecked styling at construction, so a new header shows regular text
            // and the end arrow before its first tap.
            setChecked(false)
            tvItem.compoundDrawablePadding = px(2f)
            tvItem.setPadding(px(15f), px(15f), px(15f), px(15f))
            addView(
                tvItem,
                LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                })
        }

        /**
         * Checked shows bold text and unchecked shows regular text. Both states put the
         * ic_home_pop_up arrow on the end side.
         */
        fun setChecked(check: Boolean) {
            selfChecked = check
            if (check) {
                tvItem.typeface = Typeface.DEFAULT_BOLD
                tvItem.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, drawable(
                        R.drawable.ic_home_pop_up
                    ), null
                )
            } else {
                tvItem.typeface = Typeface.DEFAULT
                tvItem.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, drawable(
                        R.drawable.ic_home_pop_up
                    ), null
                )
            }
        }

        /**
         * The title is read straight back from the displayed text, so whatever the dialog callback
         * set is what gets passed on next time.
         */
        var title: String
            get() = tvItem.text.toString()
            set(title) {
                tvItem.text = title
            }
    }

    internal class SimplePopDismissListener(private val tvScreen: ScreenTextView) :
        BasePopupWindow.OnDismissListener() {
        /**
         * Runs whenever the popup closes, after a pick or otherwise, and returns the header to
         * unchecked.
         */
        override fun onDismiss() {
            tvScreen.setChecked(false)
        }
    }
}
