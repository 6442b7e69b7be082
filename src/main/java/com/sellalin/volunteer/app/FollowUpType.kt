/*
 * Ways of following up, each pairing a code string with its display text.
 */
package com.sellalin.volunteer.app

enum class FollowUpType(val code: String, val msg: String) {
    PHONE("PHONE", "电话"),
    FACE("FACE", "见面"),
    WECHAT("WECHAT", "微信")
}
