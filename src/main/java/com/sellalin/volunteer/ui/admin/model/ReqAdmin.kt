/*
 * Pairs an orgId with a userId; both are required, with no defaults.
 */
package com.sellalin.volunteer.ui.admin.model

data class ReqAdmin(
    var orgId: String,
    var userId: String
)
