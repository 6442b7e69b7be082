/*
 * Holds one member's profile and activity figures as an immutable value, with every field
 * defaulting to an empty string or empty list so an instance can be built from partial data.
 */
package com.sellalin.volunteer.ui.admin.model

/**
 * Counts such as applyNum, attendNum and rewardPoints are kept as strings, so they must be parsed
 * before any arithmetic. Equality and copy cover all twenty-three constructor properties.
 */
data class MemInfo (
    val address: String = "",
    val applyNum: String = "",
    val attendNum: String = "",
    val birthday: String = "",
    val city: String = "",
    val company: String = "",
    val district: String = "",
    val educational: String = "",
    val email: String = "",
    val headPortrait: String = "",
    val idCard: String = "",
    val job: String = "",
    val orgList: List<Org> = emptyList(),
    val phoneNumber: String = "",
    val political: String = "",
    val province: String = "",
    val realName: String = "",
    val serviceTime: String = "",
    val sex: String = "",
    val status: String = "",
    val userId: String = "",
    val userName: String = "",
    val rewardPoints: String = ""
)
