/*
 * Dialog button handler that closes the dialog and then finishes the owning StartActivity.
 */
package com.sellalin.volunteer.ui.start

import android.content.DialogInterface

internal class FinishClickListener( private val activity: StartActivity) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
