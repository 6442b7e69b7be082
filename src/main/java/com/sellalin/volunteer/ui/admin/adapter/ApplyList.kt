/*
 * Holds one applicant row for ApplyListAdapter, with status kept as a code string.
 */
package com.sellalin.volunteer.ui.admin.adapter

data class ApplyList(
    val activityName: String,
    val avatar: String,
    val id: String,
    val joinTime: String,
    val joinType: String,
    val realName: String,
    val status: String,
    val userId: String,
    val username: String
)
