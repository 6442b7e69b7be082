package com.sellalin.volunteer.model

/**
 * The server envelope without data: only code and msg are read.
 */
class EmptyBody<T> {
    var code: String? = null
    var msg: String? = null
}
