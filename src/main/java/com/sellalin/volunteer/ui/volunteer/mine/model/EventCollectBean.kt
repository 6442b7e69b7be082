package com.sellalin.volunteer.ui.volunteer.mine.model

/*
 *  我收藏的活动bean
 */
data class EventCollectBean(
        val activityName: String,
        val activityType: String,
        val endTime: String,
        val id: String,
        val mainPicture: String,
        val orgName: String,
        val startTime: String,
        val status: String
)
