/*
 * Shows a failed face sign-in: the name, time and error message come from the intent extras that
 * start writes, and the toolbar's right slot shows the current user's avatar. The retry button
 * asks for the camera permission through PermissionX. When the permission is granted, the screen
 * opens SignFaceActivity with the same id, name and time, then closes itself; otherwise it shows a
 * toast.
 */
package com.sellalin.volunteer.ui.volunteer.sign

import android.Manifest
import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.mx.draberex.ext.click
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.setViewVisible
import com.mxit.mxui.roundview.RCImageView
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_signface_error.*
import org.jetbrains.anko.internals.AnkoInternals

class SignFaceErrorActivity : BaseActivity() {
    override fun getMultiStateReplaceView(): View? = null
    override fun getLayoutId(): Int = R.layout.activity_signface_error
    override fun getToolbarTitle(): String? = null
    override fun initData() {
    }

    override fun initView() {
        initToolbar {
            right0 {
                // The cast assumes the right slot's view is an RCImageView, and it throws
                // ClassCastException if it is not.
                val view = this as RCImageView
                view.setRoundAsCircle(true)
                // If the user is null, the avatar is null, or the load fails, the square
                // placeholder drawable is shown instead.
                Glide.with(view.context).load(AppHolder.user?.avatar)
                        .error(R.drawable.img_placeholder_square)
                        .placeholder(R.drawable.img_placeholder_square)
                        .into(view)
                setViewVisible()
            }
        }
        // These keys must match the ones written by start; a missing extra leaves the text empty.
        nameTv.text = intent.getStringExtra("name")
        timeTv.text = intent.getStringExtra("time")
        hintTv.text = intent.getStringExtra("errorString")

        tryAgainTv.click(scopeProvider) {
            PermissionX.init(this@SignFaceErrorActivity)
                    .permissions(Manifest.permission.CAMERA)
                    .request { allGranted, _, _ ->
                        if (allGranted) {
                            // The !! operators throw NullPointerException if the activity was
                            // started without these extras; start always supplies them.
                            val id = intent.getStringExtra("id")!!
                            val name = intent.getStringExtra("name")!!
                            val time = intent.getStringExtra("time")!!
                            SignFaceActivity.start(this@SignFaceErrorActivity, id, name, time)
                            // Finishing here means the user does not come back to this error
                            // screen after the retry.
                            finish()
                        } else {
                            showToast("请打开权限重试")
                        }
                    }
        }
    }

    companion object {
        /**
         * Puts all four values into the intent as string extras, which initView reads back by the
         * same keys.
         */
        fun start(context: Context, id: String, name: String, time: String, errorString: String) =
                AnkoInternals.internalStartActivity(context, SignFaceErrorActivity::class.java,
                        arrayOf("id" to id, "name" to name, "time" to time, "errorString" to errorString))
    }
}
