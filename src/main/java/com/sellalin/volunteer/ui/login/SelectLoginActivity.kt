/*
 * Shows one image for each panel the user holds and, when the user taps one, asks the server to
 * switch to that panel before opening the matching main screen. The panel list arrives as a
 * parcelable extra that start puts in the intent. initView reveals volunteerIv, adminIv or shopIv
 * for ids "1", "2" and "3", and wires each image to changeUserPanel with its id. changeUserPanel
 * turns the server response into a boolean or an error, stores the chosen id in
 * AppHolder.userIdentity on success, opens the main screen and finishes this one.
 */
package com.sellalin.volunteer.ui.login

import android.content.Context
import android.view.View
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.model.PanelList
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.admin.MainAdminActivity
import com.sellalin.volunteer.ui.merchant.MainMerChantActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.setViewVisible
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_selectlogin.*
import org.jetbrains.anko.startActivity

class SelectLoginActivity :BaseActivity(){
    override fun getLayoutId(): Int {
        return R.layout.activity_selectlogin
    }


    override fun initView() {
        // If the extra is missing, panelList is null, so no image is revealed or wired. Panel ids
        // other than "1", "2" and "3" are ignored.
        val panelList = intent.getParcelableArrayListExtra<PanelList>("panelList")
        panelList?.forEach {
            when (it.panelId) {
                "1" -> {
                    volunteerIv.setViewVisible()
                    volunteerIv.setOnClickListener { _ ->
                        changeUserPanel(it.panelId)
                    }
                }
                "2" -> {
                    adminIv.setViewVisible()
                    adminIv.setOnClickListener { _ ->
                        changeUserPanel(it.panelId)
                    }
                }
                "3" -> {
                    shopIv.setViewVisible()
                    shopIv.setOnClickListener { _ ->
                        changeUserPanel(it.panelId)
                    }
                }
            }
        }
    }

    fun changeUserPanel(id: String) {
        Api.changeUserPanel(mapOf("panelId" to id))
                .flatMap {
                    // Only a body code of "200" counts as success, and its data then decides
                    // whether to switch, with null data treated as false. Any other code, or a
                    // null body, becomes an MxHttpException carrying the server msg or a fixed
                    // fallback text.
                    return@flatMap when {

                        it.body()?.code == "200" -> {
                            Single.just(it.body()?.data ?: false)
                        }
                        else -> {
                            Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
                        }
                    }
                }
                .toMain()
                .doOnSubscribe {
                    showLoadingDialog()
                }
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    dismissDialog()
                    // A false result dismisses the loading dialog but keeps this screen open
                    // without showing any message.
                    if (it) {
                        // The identity is stored before the main screen starts, so that screen
                        // already sees the new panel. Each main screen opens with "main_intent"
                        // set to "main_home".
                        AppHolder.userIdentity = id
                        when (id) {
                            "1" -> {
                                startActivity<MainVolunteerActivity>("main_intent" to "main_home")
                            }
                            "2" ->{
                                 startActivity<MainAdminActivity>("main_intent" to "main_home")
                            }
                            "3" ->{
                                startActivity<MainMerChantActivity>("main_intent" to "main_home")
                            }
                        }
                        finish()
                    }
                }, {
                    // Failures from the request or from the flatMap check show the text produced
                    // by handlerErrorInfo.
                    showErrorDialog(it.handlerErrorInfo())
                })
    }

    override fun initData() {

    }

    override fun getToolbarTitle(): String? {
       return null
    }

    override fun getMultiStateReplaceView(): View? {
       return null
    }

    companion object{
        /**
         * Stores the list under the "panelList" key, which is the key initView reads it back from.
         */
        fun start(context: Context, panelList: java.util.ArrayList<PanelList>){
            context.startActivity<SelectLoginActivity>("panelList" to panelList)
        }
    }
}
