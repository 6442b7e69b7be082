/*
 * Limits the digits typed after the decimal point in an EditText by resetting a length filter on
 * each text change.
 */
package com.sellalin.volunteer.widget

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

class MyTextWatcher(private val decimalDigits: Int, private val editText: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

//输入的内容变化的监听

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (".".equals(s?.toString())) {
            editText.setText("")
        } else if (("00".equals(s?.toString()))) {
            editText.setText("0")
            editText.setSelection(1)
        } else {
            //判断是否有.
            if (!s.isNullOrEmpty()) {
                val c = s.split(".")
                if (c.size == 2) {
                    // Allows just the missing decimals: with decimalDigits 2, the text 12.3 gives
                    // 4 + (2 - 1) = 5 characters, so one more digit fits.
                    editText.setMaxLength(s.length + (decimalDigits - c[1].length)) //设置不让输入大于指定位数
                } else {
                    // Text with no point, or with more than one, gets a loose limit.
                    editText.setMaxLength(100) //默认长度
                }
            }
        }

    }

//输入后的监听

    override fun afterTextChanged(s: Editable?) {

    }
}

/**
 * 限制字数
 */
fun TextView.setMaxLength(length: Int) {
    // Replaces every existing filter on the view with this one.
    this.filters = arrayOf(InputFilter.LengthFilter(length))
}
