/*
 * Pairs an activity's id with its name as a value object.
 */
package com.sellalin.volunteer.ui.volunteer.circle.model

data class CircleEvent(
    val activityId: String, val activityName: String
)
