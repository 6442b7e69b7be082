/*
 * Holds one dictionary entry: its label, its value and a CSS class.
 */
package com.sellalin.volunteer.model

data class DictBean(
    val dictLabel: String,
    val dictValue: String,
    val cssClass: String
)
