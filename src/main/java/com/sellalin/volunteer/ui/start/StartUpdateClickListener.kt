/*
 * Dialog button handler that closes the dialog, then has StartActivity open the stored url in a
 * viewer.
 */
package com.sellalin.volunteer.ui.start

import android.content.DialogInterface

internal class StartUpdateClickListener( private val activity: StartActivity,private val url:String) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startUpdate(url)
    }
}
