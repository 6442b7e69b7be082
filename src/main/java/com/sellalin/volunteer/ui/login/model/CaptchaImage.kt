/*
 * Captcha data whose fields all have defaults, giving it a no-argument constructor.
 */
package com.sellalin.volunteer.ui.login.model

data class CaptchaImage(
    val img: String = "",
    val captchaOnOff: Boolean = false,
    val uuid: String = ""
)
