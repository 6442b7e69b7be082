/*
 * Holds an organisation's id, name and admin value as immutable data.
 */
package com.sellalin.volunteer.ui.admin.model

data class Org(
    val admin: String,
    val orgId: String,
    val orgName: String
)
