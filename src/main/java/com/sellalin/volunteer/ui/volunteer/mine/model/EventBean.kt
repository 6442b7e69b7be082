package com.sellalin.volunteer.ui.volunteer.mine.model

/*
 *  我参与的活动bean
 */
data class EventBean(
        val activityId: String,
        val activityName: String,
        val activityStatus: String,
        val activityType: String,
        val attendanceStatus: String,
        val endTime: String,
        val mainPicture: String,
        val orgName: String,
        val startTime: String,
        val logo: String,
        val activitySite: String,
        val applyStatus: String
)
