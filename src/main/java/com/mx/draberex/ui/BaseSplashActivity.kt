package com.mx.draberex.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mx.draberex.app.BaseApp

/**
 * The launcher screen: it marks the app as started normally (see BaseActivity.protectApp) and
 * calls startApp() once its window has been shown.
 */
abstract class BaseSplashActivity : AppCompatActivity() {

    abstract fun startApp()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseApp.app_force_killed_tag = 1
        window.decorView.post { if (!isFinishing) startApp() }
    }
}
