/*
 * Pairs an activity name with its id.
 */
package com.sellalin.volunteer.ui.admin.model

data class EventMsg(
    val activityName: String,
    val id: String
)
