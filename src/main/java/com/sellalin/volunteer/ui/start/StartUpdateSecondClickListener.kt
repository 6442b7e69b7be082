/*
 * Behaves like StartUpdateClickListener: it dismisses the dialog and passes its url to
 * StartActivity.startUpdate for viewing.
 */
package com.sellalin.volunteer.ui.start

import android.content.DialogInterface

internal class StartUpdateSecondClickListener(
    private val activity: StartActivity,
    private val url: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.startUpdate(url)
    }
}
