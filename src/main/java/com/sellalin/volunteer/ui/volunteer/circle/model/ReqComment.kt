package com.sellalin.volunteer.ui.volunteer.circle.model

/**
 * Every field, including id and time, is a non-null String.
 */
data class ReqComment(
    //活动id
    val actionId :String,
    //头像url
    val avatar :String,
    val id :String,
    //姓名
    val realName :String,
    //内容
    val text :String,
    //时间
    val time :String,
    //回复用户姓名
    val toRealName :String,
    //回复用户用户名
    val toUserName :String,
    //评论用户用户名
    val userName :String
)
