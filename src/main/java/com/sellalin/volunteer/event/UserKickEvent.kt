package com.sellalin.volunteer.event

/**
 * @Description:    用户被挤下线
 */
data class UserKickEvent(val message: String?)
