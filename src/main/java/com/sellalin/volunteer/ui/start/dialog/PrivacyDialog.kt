/*
 * A consent dialog with two link spans opens the user agreement and the privacy policy in
 * SimpleWebActivity, and two buttons decide what happens to the host splash screen. The host
 * SplashActivity is either passed in through setActivity before the dialog is shown, or recovered
 * from the attached activity when the view is created. Both button handlers act on that host only
 * when it is non-null. Agreeing sets AppHolder.privacyStatus to 1, starts StartActivity and
 * finishes the host. Declining only finishes the host.
 */
package com.sellalin.volunteer.ui.start.dialog

import android.content.Context
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.start.SplashActivity
import com.sellalin.volunteer.ui.start.StartActivity
import com.sellalin.volunteer.ui.web.SimpleWebActivity
import com.mx.draberex.ext.click
import com.mx.draberex.ext.color
import com.mx.draberex.ui.BaseDialog
import org.jetbrains.anko.startActivity

class PrivacyDialog: BaseDialog() {

    /**
     * Set by setActivity; a dialog the system re-creates (after a rotation, say) takes its host
     * SplashActivity in onViewCreated.
     */
    private var activity: SplashActivity? = null
    /**
     * Returns the dialog itself so the call can be chained.
     */
    fun setActivity(activity: SplashActivity): PrivacyDialog{
        this.activity = activity
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_privacy, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With cancelling off, neither back nor an outside tap dismisses the dialog, so the user
        // has to press one of the two buttons.
        isCancelable = false
        // An injected host wins. If the attached activity is not a SplashActivity, the field stays
        // null and both buttons only dismiss.
        activity = activity ?: requireActivity() as? SplashActivity

        startText(requireActivity(), requireView().findViewById(R.id.privacy_agreement))

        requireView().findViewById<TextView>(R.id.agree_agreement).click(scopeProvider) {
            dismiss()
            // The value is written before StartActivity is launched.
            AppHolder.privacyStatus = 1
            activity?.startActivity<StartActivity>()
            activity?.finish()
        }

        // Declining leaves AppHolder.privacyStatus unchanged.
        requireView().findViewById<TextView>(R.id.no_agree_agreement).click(scopeProvider) {
            dismiss()
            activity?.finish()
        }
    }

    fun startText(context: Context, textView: TextView) {
        // Without LinkMovementMethod, the ClickableSpan onClick handlers below never receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = SpanUtils().append("《用户协议》")
            .setForegroundColor(color(R.color.colorPrimary))
            .setClickSpan(object : ClickableSpan() {
                // The context is the activity that onViewCreated passed in, and this span keeps a
                // reference to it.
                override fun onClick(textView: View) {
                    SimpleWebActivity.start(context, WebConstants.protocalRegister, "用户协议")
                }

                // This removes the default link underline, so the links are marked by the primary
                // colour alone.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            })
            .append("《隐私政策》").setForegroundColor(color(R.color.colorPrimary))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(textView: View) {
                    SimpleWebActivity.start(context, WebConstants.privacyPolicy, "隐私政策")
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            })
            .create()
        // A transparent highlight stops a tapped link from painting a coloured background.
        textView.highlightColor = color(R.color.transparent)
    }

}
