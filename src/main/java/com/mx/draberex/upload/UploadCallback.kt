package com.mx.draberex.upload

import io.reactivex.Observable

/**
 * 根据自己项目的api去实现
 */

interface UploadCallback<T, S> {

    /* 初始化上传的请求参数 */
    fun initUploadParams() : Observable<Map<String, Any>>

    /* 上传前执行（如：压缩） */
    fun doOnPreUpload(item: T)

    /* 上传接口 */
    fun onUpload(item: T, map: Map<String, Any>): Observable<S>
}
