package com.sellalin.volunteer.model

/**
 * The server envelope for a list; total is the row count of all pages.
 */
data class ArrayBody<T>(
    val code: String?,
    val msg: String?,
    val data: List<T>?,
    val total: Int?
)
