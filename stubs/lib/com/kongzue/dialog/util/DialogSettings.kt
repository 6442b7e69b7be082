// Stand-in for the Kongzue DialogV3 library (com.kongzue.dialog), not served by any registry: only the members this app calls.
package com.kongzue.dialog.util

/** Global dialog settings. */
object DialogSettings {

    enum class STYLE { STYLE_MATERIAL, STYLE_KONGZUE }

    /** The look of the dialogs. */
    @JvmStatic
    var style = STYLE.STYLE_MATERIAL

    /** Theme resource for the dialog windows; 0 uses the platform dialog theme. */
    @JvmStatic
    var systemDialogStyle = 0
}
