/*
 * Models a city row in a sectioned list, where headers hold only a first letter and equality uses
 * id alone.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

import com.chad.library.adapter.base.entity.SectionEntity

data class CommonCity(
    val id: String,
    val name: String,
    val portId: String,
    val firstLetter: String,
    var showFirst: Boolean = false,
    override val isHeader: Boolean = false

) : SectionEntity {
    companion object {
        fun createHeader(letter: String): CommonCity {
            // Headers have an empty id, so any two headers compare equal.
            return CommonCity("", "", "", letter, isHeader = true)
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CommonCity

        // Changing showFirst leaves equality and hash unchanged.
        return id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }
}
