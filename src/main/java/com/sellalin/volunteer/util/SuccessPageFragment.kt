/*
 * A fragment used as a success page: it inflates dialog_commit_success and fills it from the
 * constructor arguments, which are a status image, the main text, an optional hint and up to two
 * labelled buttons next to a close icon. Every button and the close icon first call dismiss, which
 * removes this fragment from the activity's fragment manager, and then run their optional
 * callback.
 */
package com.sellalin.volunteer.util

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sellalin.volunteer.R
import com.mx.draberex.utils.setViewVisible

//操作成功页面，布局为 dialog_commit_success
class SuccessPageFragment(
    val content: String,
    val hint: String?,
    val showLeftBtn: Boolean = false,
    val showRightBtn: Boolean = true,
    val leftStr: String? = null,
    val rightStr: String? = null,
    val closeEvent: (() -> Unit)? = null,
    val leftEvent: (() -> Unit)? = null,
    val rightEvent: (() -> Unit)? = null,
    val imageSrc: Int = R.drawable.ic_success
) :
    Fragment() {
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Passing attachToRoot as false leaves it to the fragment manager to add the view to the
        // container.
        return inflater.inflate(R.layout.dialog_commit_success, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layout = view.findViewById<LinearLayout>(R.id.bg_dialog)
        val btnClose = view.findViewById<ImageView>(R.id.btn_close)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val tvHint = view.findViewById<TextView>(R.id.tv_hint)
        val btnLeft = view.findViewById<TextView>(R.id.btn_left)
        val btnRight = view.findViewById<TextView>(R.id.btn_right)
        val imgStatus = view.findViewById<ImageView>(R.id.img_status)
        imgStatus.setImageResource(imageSrc)
        layout.setOnClickListener { } //拦截点击内容区域事件，让点击内容区域内容不消失
        tvContent.text = content
        //显示左按钮
        if (showLeftBtn) {
            setViewVisible(btnLeft)
            // leftStr defaults to null, and a TextView shows null text as empty, so callers that
            // enable the button should pass a label.
            btnLeft.text = leftStr
            btnLeft.setOnClickListener {
                // The removal is only scheduled here, so the callback runs before the fragment is
                // actually gone.
                dismiss()
                leftEvent?.invoke()
            }
        }
        //显示右按钮
        if (showRightBtn) {
            setViewVisible(btnRight)
            btnRight.text = rightStr
            btnRight.setOnClickListener {
                dismiss()
                rightEvent?.invoke()
            }
        }
        btnClose.setOnClickListener {
            dismiss()
            closeEvent?.invoke()
        }
        // Both a null hint and an empty hint leave tvHint as inflated.
        if (!hint.isNullOrEmpty()) {
            setViewVisible(tvHint)
            tvHint.text = hint
        }
    }

    private fun dismiss() {
        // This removes the fragment even after the activity has saved its state, but that removal
        // may be lost if the state is restored.
        requireActivity().supportFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
