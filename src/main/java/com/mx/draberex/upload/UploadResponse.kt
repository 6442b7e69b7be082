package com.mx.draberex.upload

/**
 * One successful upload: the item sent and the server's response.
 */
data class UploadResponse<T, R>(val item: T, val response: R)
