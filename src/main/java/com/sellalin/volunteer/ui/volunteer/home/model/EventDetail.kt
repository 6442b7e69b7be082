/*
 * Holds one event's details as a data class whose properties are all read-only; times,
 * coordinates, distance and signNumber stay as strings, applyNumber and limitNumber are ints, and
 * logo alone may be null.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

data class EventDetail(
    val activityDesc: String,
    val activityName: String,
    val activitySite: String,
    val activityType: String,
    val apply: String,
    val applyNumber: Int,
    val applyUsers: List<ApplyUser>,
    val city: String,
    val collect: String,
    val contactPerson: String,
    val contactPhone: String,
    val district: String,
    val endTime: String,
    val id: String,
    val latitude: String,
    val limitNumber: Int,
    val longitude: String,
    val mainPicture: String,
    val orgId: String,
    val orgLogo: String,
    val orgName: String,
    val picture: String,
    val province: String,
    val signNumber: String,
    val startTime: String,
    val status: String,
    val distance: String,
    val logo: String?
)
