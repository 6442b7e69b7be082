package com.sellalin.volunteer.ui.volunteer.circle.model

/**
 * Every field, even the coordinates and image list, is a non-null String.
 */
data class ReqCircle(
    //活动id
    val activityId :String,
    //活动名称
    val activityName :String,
    //城市
    val city :String,
    //图片列表
    val imagesUrl :String,
    //纬度
    val latitude :String,
    //所在城市，精确到区县
    val location :String,
    //经度
    val longitude :String,
    //内容
    val text :String,
    //类型
    val type :String,
    //视频url
    val videoUrl :String
)
