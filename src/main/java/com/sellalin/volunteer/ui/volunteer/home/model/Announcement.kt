/*
 * Immutable value that pairs an announcement id with its title.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

data class Announcement(
    val id: String,
    val title: String
)
