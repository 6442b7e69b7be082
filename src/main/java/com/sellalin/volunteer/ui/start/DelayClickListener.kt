/*
 * Dialog button handler that closes the dialog and asks StartActivity to schedule its delayed
 * routing.
 */
package com.sellalin.volunteer.ui.start

import android.content.DialogInterface

internal class DelayClickListener( private val activity: StartActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startDelay()
    }
}
