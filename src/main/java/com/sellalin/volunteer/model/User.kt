/*
 * Holds a user's profile as a data class, so equality, hashing, copy and toString come from its
 * fields.
 */
package com.sellalin.volunteer.model

import java.util.ArrayList

/**
 * Every field but panelList is a String, counts and dates included; only organization and
 * activityHours may be null.
 */
data class User(
    val activityNum: String,
    val address: String,
    val avatar: String,
    val birthday: String,
    val cardType: String,
    val city: String,
    val company: String,
    val createTime: String,
    val district: String,
    val educational: String,
    val email: String,
    val facePicture: String,
    val idCard: String,
    val job: String,
    val panel: String,
    val phoneNumber: String,
    val political: String,
    val province: String,
    val realName: String,
    val rewardPoints: String,
    val score: String,
    val serviceTime: String,
    val sex: String,
    val userId: String,
    val userName: String,
    val volunteerNo: String,
    val panelList: ArrayList<PanelList>,
    val organization:String?,
    val activityHours:String?
)
