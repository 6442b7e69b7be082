package com.sellalin.volunteer.ui.volunteer.home.model

/**
 * Only join and apply are nullable; latitude and longitude are the only numeric fields, everything
 * else is text. Every field has a default, so an answer without data builds an empty one.
 */
data class OrginBean(
        val activityNum: String = "",//活动数
        val city: String = "",//所在地址
        val collect: String = "",//是否已收藏
        val contactIdcard: String = "",
        val contactPeople: String = "",
        val contactPhone: String = "",
        val createTime: String = "",
        val distance: String = "",//距离
        val district: String = "",
        val id: String = "",
        val latitude: Double = 0.0,//纬度
        val longitude: Double = 0.0,//经度
        val mainPicture: String = "",//组织图片
        val orgDesc: String = "",//组织简介
        val orgLocation: String = "",//组织地址
        val orgLogo: String = "",//组织logo
        val orgName: String = "",//组织名称
        val orgType: String = "",
        val peopleNum: String = "",
        val province: String = "",
        val registrationStatus: String = "",
        val serviceTime: String = "",
        val status: String = "",
        val join: String? = null,
        val apply: String? = null
)
