package com.sellalin.volunteer.model

/**
 * The server envelope for one object: code "200" means success, msg is the server message.
 */
data class ObjectBody<T>(
    val code: String?,
    val msg: String?,
    val data: T?
)
