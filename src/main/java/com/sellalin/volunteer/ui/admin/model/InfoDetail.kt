/*
 * Holds an item's title, content, release name and time, id and orgId.
 */
package com.sellalin.volunteer.ui.admin.model

data class InfoDetail(
    val content: String,
    val id: String,
    val orgId: String,
    val releaseName: String,
    val releaseTime: String,
    val title: String
)
