package com.mx.draberex.upload

import android.view.View

/**
 * What the upload adapter keeps per picture: its upload state, the progress (0.0 to 1.0) and the
 * progress view it is bound to.
 */
internal class UploadCompanionStatus {
    var state: Int = UploadItemState.NORMAL
    var percent: Double = 0.0
    var percentView: View? = null
}
