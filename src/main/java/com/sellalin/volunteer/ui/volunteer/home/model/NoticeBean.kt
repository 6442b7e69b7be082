/*
 * Holds one notice record; every field is nullable, so readers must handle any of them being
 * absent.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

data class NoticeBean(
    val id: String?,
    val logo: String?,
    val releaseName: String?,
    val releaseTime: String?,
    val title: String?,
    val type: String?,
    val name: String?,
    val content: String?,
    val unreadNumber: Int?,
    val flag:String?,
    val readFlag:String?,
    val window: String?
)
