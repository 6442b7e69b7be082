/*
 * Immutable record linking a user to an organization with audit person, time and status; all ten
 * fields are non-null Strings.
 */
package com.sellalin.volunteer.ui.admin.model

data class ListOrgAuditVolunteer(
    val auditPerson: String,
    val auditTime: String,
    val createTime: String,
    val id: String,
    val orgId: String,
    val orgLogo: String,
    val orgName: String,
    val status: String,
    val userId: String,
    val userName: String
)
