/*
 * Immutable value that holds an applicant's avatar, real name and user name.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

data class ApplyUser(
    val avatar: String,
    val realName: String,
    val userName: String
)
