/*
 * Immutable notice record; all six fields, times and status included, are non-null Strings.
 */
package com.sellalin.volunteer.ui.admin.model

data class Inform(val id: String, val releaseStatus: String, val releaseTime: String, val title: String, val window: String,val type:String)
