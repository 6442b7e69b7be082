/*
 * Decides where the splash screen leads: with AppHolder.privacyStatus at 0 it shows the privacy
 * dialog; otherwise it opens StartActivity and finishes.
 */
package com.sellalin.volunteer.ui.start

import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.ui.start.dialog.PrivacyDialog
import com.mx.draberex.ui.BaseSplashActivity

import org.jetbrains.anko.startActivity

class SplashActivity : BaseSplashActivity() {

    override fun startApp() {
        if (AppHolder.privacyStatus == 0) {
            PrivacyDialog().setActivity(this).show(supportFragmentManager, "privacy")
        } else {
            startActivity<StartActivity>()
            finish()
        }
    }
}
