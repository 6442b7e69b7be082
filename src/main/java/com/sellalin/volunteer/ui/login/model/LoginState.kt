/*
 * Immutable state holding a phone and two success flags; initial() leaves all three null.
 */
package com.sellalin.volunteer.ui.login.model

data class LoginState(
    val phone: String?,
    @Deprecated("sendState") val sendAuthSuccess: Boolean?,
    val loginSuccess: Boolean?,
) {
    companion object {
        fun initial() = LoginState(null, null, null)
    }
}
