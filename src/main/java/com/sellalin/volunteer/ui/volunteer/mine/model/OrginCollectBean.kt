/*
 * Holds one entry of the collected-organization list; every field is a non-null string.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

data class OrginCollectBean(
        val activityNum: String,
        val id: String,
        val orgLocation: String,
        val orgLogo: String,
        val orgName: String,
        val orgType: String,
        val peopleNum: String,
        val serviceTime: String,
)
