/*
 * Lets the user pick one of two sign-in methods and opens the matching screen. The two text views
 * act as a toggle: tapping one stores "1" or "2" in type and swaps colors and backgrounds, so only
 * the chosen one looks selected. The next button reads type and starts SignFaceActivity for "1" or
 * SignCodeActivity otherwise. It passes on the id, name and time read from the host activity's
 * intent, then finishes that activity.
 */
package com.sellalin.volunteer.ui.volunteer.sign.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.sign.SignCodeActivity
import com.sellalin.volunteer.ui.volunteer.sign.SignFaceActivity
import com.mx.draberex.ext.color
import com.mx.draberex.ui.BaseFragment

class SignFragment : BaseFragment() {

    @SuppressLint("SetTextI18n")
    override fun initView(parentView: View) {
        val faceTv: TextView = requireView().findViewById(R.id.faceTv)
        val codeTv: TextView = requireView().findViewById(R.id.codeTv)
        faceTv.setOnClickListener {
            type = "1"
            faceTv.setTextColor(color(R.color.colorPrimary))
            faceTv.setBackgroundResource(R.drawable.shape_f8f9fc_20_line)
            codeTv.setTextColor(color(R.color.black_99))
            codeTv.setBackgroundResource(R.drawable.shape_f8f9fc_20)
        }
        codeTv.setOnClickListener {
            type = "2"
            codeTv.setTextColor(color(R.color.colorPrimary))
            codeTv.setBackgroundResource(R.drawable.shape_f8f9fc_20_line)
            faceTv.setTextColor(color(R.color.black_99))
            faceTv.setBackgroundResource(R.drawable.shape_f8f9fc_20)
        }
        // Any missing extra is null; it is then passed on as null and leaves the matching text
        // view empty.
        val time = requireActivity().intent.getStringExtra("time")
        val name = requireActivity().intent.getStringExtra("name")
        val id = requireActivity().intent.getStringExtra("id")
        requireView().findViewById<ImageView>(R.id.nextIv).setOnClickListener {
            // Any value other than "1" goes to the code screen, so type only needs to be "1" to
            // choose face sign-in.
            if (type == "1") {
                SignFaceActivity.start(context!!, id,name,time)
            } else {
                SignCodeActivity.start(context!!, id, name, time)
            }
            // The host activity is finished only after the next screen has been started.
            activity?.finish()
        }
        requireView().findViewById<TextView>(R.id.timeTv).text = time
        requireView().findViewById<TextView>(R.id.nameTv).text = name
    }

    /**
     * Starts as "1", so tapping next without choosing opens the face screen.
     */
    var type = "1"
    override fun getLayoutId() = R.layout.fragment_sign

    override fun initData() {
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }
}
