/*
 * One comment on an action: author and addressee names, avatar, text and time, all non-null
 * strings.
 */
package com.sellalin.volunteer.ui.volunteer.circle.model

data class Comment(
    val actionId: String,
    val avatar: String,
    val id: String,
    val realName: String,
    val text: String,
    val time: String,
    val toRealName: String,
    val toUserName: String,
    val userName: String,
)
