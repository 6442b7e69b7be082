/*
 * Asks for location-related runtime permissions through PermissionX from a `BaseActivity`.
 * `requestLocation` shows an explanation dialog, then the system prompt, then runs exactly one of
 * two optional callbacks depending on whether every permission was granted. `requestLocationRoom`
 * asks for background location only on Android 10 and later. If that is refused, it only shows a
 * toast.
 */
package com.sellalin.volunteer.util

import android.Manifest
import android.os.Build
import com.mx.draberex.ui.BaseActivity
import com.permissionx.guolindev.PermissionX

object PermissionUtil {

    /**
     *  请求定位权限
     */
    fun requestLocation(
        activity: BaseActivity,
        eventGranted: (() -> Unit)? = null,
        eventRefuse: (() -> Unit)? = null
    ) {
        // Because of `explainReasonBeforeRequest`, the reason dialog appears before the first
        // system prompt. Any permission still denied at the end counts as refusal.
        PermissionX.init(activity)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,// 精细定位
                Manifest.permission.ACCESS_COARSE_LOCATION,// 粗略定位
                Manifest.permission.ACCESS_NETWORK_STATE,// 获取网络状态
                Manifest.permission.ACCESS_WIFI_STATE,// 获取wifi状态
            )
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                scope.showRequestReasonDialog(
                    deniedList,
                    "获取当前位置需要开启位置权限，拒绝或取消不影响其他功能使用",
                    "我已明白",
                    "取消"
                )
            }
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    eventGranted?.invoke()
                } else {
                    // Runs when at least one of the four permissions is denied. A null callback is
                    // simply skipped.
                    eventRefuse?.invoke()
                }
            }
    }

    /**
     *  请求后台定位权限
     */
    fun requestLocationRoom(
        activity: BaseActivity,
    ) {
        // `ACCESS_BACKGROUND_LOCATION` exists from API 29. On older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PermissionX.init(activity)
                .permissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                .request { allGranted, grantedList, deniedList ->
                    if (!allGranted) {
                        // The caller gets no callback, so this toast is the only sign of refusal.
                        activity.showToast("请去设置中将定位权限设为始终允许")
                    }
                }
        }
    }


}
