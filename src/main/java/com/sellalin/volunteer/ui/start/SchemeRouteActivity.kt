/*
 * Deep-link entry that reads the incoming URI host, may open StartActivity, and finishes itself on
 * every path without showing content.
 */
package com.sellalin.volunteer.ui.start

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.mx.draberex.app.BaseApp

class SchemeRouteActivity : AppCompatActivity(){

    var uri: Uri? = null
    var host: String? = null

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that the following read of intent.data sees the new link
        // rather than the launching one.
        setIntent(intent)
        uri = this.intent.data
        if (uri != null) {
            host = uri!!.host
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uri = intent.data
        if (uri != null) {
            host = uri!!.host
        }
        // No URI, or a URI without a host, gives nothing to route on.
        if (host == null) {
            finish()
            return
        }
        // When the tag is already 1, a qadetail host opens nothing and any other host opens
        // StartActivity; otherwise the tag is set to 1 first and StartActivity opens for every
        // host.
        if (BaseApp.app_force_killed_tag == 1) {
            when(host){
                "qadetail" -> {
                    // qadetail does not go through the start screen
                }
                else -> {
                    startActivity(Intent(this, StartActivity::class.java))
                }
            }

        } else {
            BaseApp.app_force_killed_tag = 1
            startActivity(Intent(this, StartActivity::class.java))
        }
        finish()
    }

}
