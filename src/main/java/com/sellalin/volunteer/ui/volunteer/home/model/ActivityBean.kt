/*
 * Immutable record of one activity listing: place text and coordinates, organiser id, name and
 * logo, and images. Status, description, recruit count and picture may be null.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

data class ActivityBean(
    val activityName: String,
    val activitySite: String,//活动地点
    val activityType: String,
    val distance: String,//距离
    val id: String,
    val latitude: Double,
    val longitude: Double,
    val mainPicture: String,
    val orgId: String,
    val orgLogo: String,
    val orgName: String,
    val status: String?,//活动状态
    val activityDesc: String?,//活动简介
    val logo: String,
    val peopleNumber: String?,//招募人数
    val picture: String?
)
