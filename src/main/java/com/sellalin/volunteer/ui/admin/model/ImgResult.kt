/*
 * Holds a url, empty by default, and a nullable, mutable code.
 */
package com.sellalin.volunteer.ui.admin.model

data class ImgResult(
    val url: String = "",
    var code: Int? = null
)
