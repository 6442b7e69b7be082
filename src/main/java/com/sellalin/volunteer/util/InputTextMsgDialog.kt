/*
 * Builds a bottom-anchored text-entry dialog whose views are found and wired once during
 * construction, so the setters below act on views that already exist. A tap on the send row trims
 * the text, checks it against maxNumber and hands it to the registered OnTextSendListener, then
 * hides the keyboard and dismisses. The dialog also closes on an outside tap, a tap on the input
 * area, the back key, or when a layout pass shows the soft keyboard has gone away. mLastDiff
 * carries the keyboard height from one layout pass to the next, and dismiss clears it.
 */
package com.sellalin.volunteer.util

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.R

class InputTextMsgDialog(private val mContext: Context) : AppCompatDialog(mContext) {

    private var messageTextView: EditText? = null
    private var confirmBtn: TextView? = null

    private var rlDlg: RelativeLayout? = null

    private var mOnTextSendListener: OnTextSendListener? = null

    /**
     * Height in pixels that the keyboard covered at the previous layout pass; zero means no
     * keyboard has been seen since the last dismiss.
     */
    private var mLastDiff = 0

    private var imm: InputMethodManager? = null

    /**
     * Limit on the trimmed text length, checked only when sending; it is 200 unless setMaxNumber
     * changes it.
     */
    private var maxNumber = 200

    /**
     * The animation is set and init then setLayout run before any setter can be called, so the
     * view fields are already filled when setHint or setText use them.
     */
    init {
        window?.setWindowAnimations(R.style.main_menu_animstyle)
        init()
        setLayout()
    }

    fun setMaxNumber(number: Int) {
        this.maxNumber = number
    }

    fun setHint(text: String?) {
        messageTextView?.hint = text
    }

    fun setText(text: String) {
        messageTextView?.setText(text)
        // Moves the cursor to the end, e.g. after "abc" the caret sits at index 3.
        messageTextView?.setSelection(text.length)
    }

    fun setBtnText(text: String?) {
        confirmBtn?.text = text
    }

    private fun init() {
        setContentView(R.layout.dialog_input_text_msg)
        messageTextView = findViewById<EditText>(R.id.et_input_message)
        val view = findViewById<LinearLayout>(R.id.rl_inputdlg_view)!!
        confirmBtn = findViewById<TextView>(R.id.confrim_btn)
        messageTextView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Disabled only when the field becomes empty; any text, even spaces, re-enables
                // it.
                confirmBtn?.isEnabled = s == null || s.length != 0
            }

        })
        val tvPublish = findViewById<LinearLayout>(R.id.ll_tv)!!
        imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        tvPublish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val content = messageTextView?.text.toString()
                val contents = content.trim()
                // Length is taken after trimming, so with the default 200 a 201-character entry is
                // refused with a toast.
                if (contents.length > maxNumber) {
                    ToastUtils.showShort("超过最大字数限制")
                    return
                }
                if (!TextUtils.isEmpty(contents)) {
                    // setmOnTextSendListener must have been called first, since the listener is
                    // dereferenced with !!.
                    mOnTextSendListener!!.onTextSend(contents)
                    imm?.showSoftInput(messageTextView, InputMethodManager.SHOW_FORCED)
                    imm?.hideSoftInputFromWindow(messageTextView?.windowToken, 0)//强制隐藏键盘
                    messageTextView?.setText("")
                    dismiss()
                } else {
                    ToastUtils.showShort("请输入文字")
                }
                messageTextView?.setText(null)
            }
        })
        messageTextView?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                return false
            }
        })
        rlDlg = findViewById<RelativeLayout>(R.id.rl_outside_view)
        rlDlg?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (v.id != R.id.rl_inputdlg_view) {
                    dismiss()
                }
            }
        })
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                //键盘收起（可见区域底部回到屏幕底部）时关闭对话框
                val r = Rect()
                window?.decorView?.getWindowVisibleDisplayFrame(r)
                val screenHeight = window?.decorView?.rootView?.height
                // With a 2000 px root and the keyboard covering the bottom 800 px, r.bottom is
                // 1200 and diff is 800; once the keyboard hides, r.bottom returns to 2000 and diff
                // drops to 0.
                val diff = screenHeight!! - r.bottom
                //监听到从大变小，即上一次保持高度>本次变化的高度
                if (diff <= 0 && mLastDiff > 0) {
                    dismiss()
                }
                // Stored on every pass so the next pass can compare against it.
                mLastDiff = diff
            }
        })
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                imm?.hideSoftInputFromWindow(messageTextView?.windowToken, 0)
                dismiss()
            }

        })
        this.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only the first event of a press dismisses, so holding back does not repeat
                    // it; returning false still lets the dialog's default key handling run.
                    if (event.repeatCount == 0) {
                        dismiss()
                    }
                }
                return false
            }
        })
    }

    private fun setLayout() {
        window?.setGravity(Gravity.BOTTOM)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = params
        this.setCancelable(true)
        // Requests the keyboard when the window gains focus, so it can appear as soon as the
        // dialog opens.
        window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
    }

    fun setmOnTextSendListener(mOnTextSendListener: OnTextSendListener?) {
        this.mOnTextSendListener = mOnTextSendListener
    }

    override fun dismiss() {
        super.dismiss()
        // Reset after closing so that, when the dialog is shown again, a stale height cannot
        // combine with a zero diff and dismiss it at its first layout pass.
        mLastDiff = 0
    }

    override fun show() {
        super.show()
    }

    interface OnTextSendListener {
        fun onTextSend(msg: String?)
    }
}
