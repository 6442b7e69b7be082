/*
 * Immutable volunteer record within an organization; every field is a non-null String, and
 * generated equality compares all fourteen values.
 */
package com.sellalin.volunteer.ui.admin.model

data class ListOrgVolunteer(
    val admin: String,
    val city: String,
    val district: String,
    val id: String,
    val idCard: String,
    val orgName: String,
    val phoneNUmber: String,
    val province: String,
    val realName: String,
    val serviceTime: String,
    val status: String,
    val userName: String,
    val avatar: String,
    val orgId: String
)
