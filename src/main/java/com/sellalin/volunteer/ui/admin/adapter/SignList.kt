/*
 * Holds one sign-in or sign-out record shown by SignListAdapter, with every field kept as a
 * string, including the status and the times.
 */
package com.sellalin.volunteer.ui.admin.adapter

data class SignList(
    val action: String,
    val activityName: String,
    val avatar: String,
    val city: String,
    val district: String,
    val id: String,
    val orgName: String,
    val outTime: String,
    val province: String,
    val realName: String,
    val signAddress: String,
    val signTime: String,
    val status: String,
    val userId: String,
    val userName: String
)
