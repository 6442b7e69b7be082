/*
 * Login result carrying a token, a panel string and an optional phone.
 */
package com.sellalin.volunteer.model

data class LoginBean(
    val token: String,
    val panel: String,
    val phone:String?
)
