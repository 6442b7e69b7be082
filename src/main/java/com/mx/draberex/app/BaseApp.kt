/*
 * Runs app setup on startup: in the main process it initializes MMKV, then calls the subclass
 * hooks for main-process setup, Retrofit configuration and global state, in that order. Every
 * process then runs initOnAllProcess. When the companion is first loaded, its init block registers
 * the classic header and footer as SmartRefreshLayout defaults.
 */
package com.mx.draberex.app

import android.app.Application
import com.blankj.utilcode.util.ProcessUtils
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV

abstract class BaseApp : Application() {

    override fun onCreate() {
        super.onCreate()
        if (ProcessUtils.isMainProcess()) {
            // MMKV is initialized before the hooks so that subclasses can read storage inside
            // them.
            MMKV.initialize(this)
            initOnMainProcess()
            initRetrofit(RetrofitConfig)
            initMxGlobal(MxGlobal)
        }
        initOnAllProcess()
    }

    /**
     * 初始化当前的全局信息
     */
    abstract fun initMxGlobal(mxGlobal: MxGlobal)
    abstract fun initOnMainProcess()
    abstract fun initOnAllProcess()
    abstract fun initRetrofit(retrofitConfig: RetrofitConfig)

    companion object {
        const val KEY_MAIN_INTENT_KILL = "intent_kill"
        var app_force_killed_tag = 0

        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
        }
    }
}
