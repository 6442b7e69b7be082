/*
 * Carries an organisation's profile and statistics as immutable data. attendNum is the only Int
 * field, while counts like activityNum and peopleNum are kept as strings.
 */
package com.sellalin.volunteer.ui.admin.model

data class OrgDataInfo(
    val activityNum: String,
    val attendNum: Int,
    val city: String,
    val contactPeople: String,
    val contactPhone: String,
    val createTime: String,
    val district: String,
    val id: String,
    val orgDesc: String,
    val orgLocation: String,
    val orgLogo: String,
    val orgName: String,
    val orgType: String,
    val peopleNum: String,
    val province: String,
    val rank: String,
    val rate: String,
    val serviceTime: String
)
