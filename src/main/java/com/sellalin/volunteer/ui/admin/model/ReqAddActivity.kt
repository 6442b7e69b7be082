/*
 * Groups the text fields describing one activity, with data-class equality, copy and toString
 * derived from all twenty properties.
 */
package com.sellalin.volunteer.ui.admin.model

/**
 * Every property defaults to an empty string, so the no-argument constructor works; the limit,
 * coordinates and times are also stored as text.
 */
data class ReqAddActivity(
    var activityDesc: String = "",
    var activityName: String = "",
    var activitySite: String = "",
    var activityType: String = "",
    var applyType: String = "",
    var city: String = "",
    var code: String = "",
    var contactPerson: String = "",
    var contactPhone: String = "",
    var district: String = "",
    var endTime: String = "",
    var latitude: String = "",
    var limitNumber: String = "",
    var logo: String = "",
    var longitude: String = "",
    var mainPicture: String = "",
    var picture: String = "",
    var province: String = "",
    var signType: String = "",
    var startTime: String = ""
)
