/*
 * Callbacks for following item uploads, ending with the responses and the failed items.
 */
package com.mx.draberex.upload

interface IUploadView<T, R> {

    fun onUploadStart(item: T)

    fun onUploadInProgress(item: T, percent: Double)

    fun onUploadFailed(item: T, t: Throwable)

    fun onUploadSuccess(item: T, response: R)

    fun onUploadComplete(result: List<UploadResponse<T, R>>, errorList: List<T>)

}
