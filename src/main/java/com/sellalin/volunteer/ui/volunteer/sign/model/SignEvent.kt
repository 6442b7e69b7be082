/*
 * Carries one sign-in activity returned by the server, with every field held as a string.
 */
package com.sellalin.volunteer.ui.volunteer.sign.model

/**
 * Because every parameter has a default, the class gets a no-arg constructor, which the view model
 * uses for an empty fallback.
 */
data class SignEvent(
    val activityId: String = "",
    val activityName: String = "",
    val alreadySign: String = "",
    val distance: String = "",
    val endTime: String = "",
    val latitude: String = "",
    val longitude: String = "",
    val signStatus: String = "",
    val signType: String = "",
    val startTime: String = "",
    val status: String = "",
    val applyStatus: String = ""
)
