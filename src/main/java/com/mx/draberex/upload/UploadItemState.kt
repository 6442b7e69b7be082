/*
 * Source-only IntDef of the Int upload states. The adapter shows retry on FAILED and hides both
 * retry and percent on NORMAL.
 */
package com.mx.draberex.upload

import androidx.annotation.IntDef
import java.lang.annotation.Inherited

/**
 * 批量上传时定义的文件状态
 */

@Inherited
@IntDef(UploadItemState.NORMAL, UploadItemState.UPLOADING, UploadItemState.FAILED)
@Retention(AnnotationRetention.SOURCE)
annotation class UploadItemState {
    companion object {
        const val NORMAL = 0    // 默认状态
        const val UPLOADING = 1 // 上传中
        const val FAILED = 2    // 上传失败
    }
}
