// Stand-in for the Kongzue DialogV3 library (com.kongzue.dialog), not served by any registry: only the members this app calls.
package com.kongzue.dialog.v3

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.kongzue.dialog.util.DialogSettings

/** A title-less dialog window in the DialogSettings.systemDialogStyle theme with a transparent background. */
internal fun newDialogWindow(context: Context): Dialog =
    Dialog(context, DialogSettings.systemDialogStyle).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
