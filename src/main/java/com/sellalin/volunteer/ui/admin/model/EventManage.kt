package com.sellalin.volunteer.ui.admin.model

/**
 * 活动管理::活动信息
 */
data class EventManage(
    //活动描述
    val activityDesc:String,
    //活动名字
    val activityName:String,
    //活动类型
    val activityType:String,
    //城市
    val city:String,
    //地区
    val district:String,
    //结束时间
    val endTime:String,
    //活动ID
    val id:String,
    //限制人数
    val limitNumber:String,
    //活动图片
    val logo:String,
    //组织者名字
    val orgName:String,
    //省
    val province:String,
    //报名人数
    val registrationNumber:String,
    //签到地址
    val signAddress:String,
    //签到数人数
    val signNumber:String,
    //开始时间
    val startTime:String,
    //活动状态
    val status:String,
    //活动所在地
    val activitySite:String
)
