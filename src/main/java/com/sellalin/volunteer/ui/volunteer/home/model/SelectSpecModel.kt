/*
 * Groups three string lists, any of which may be null.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

data class SelectSpecModel(val data_special_area_list:List<String>?,val data_special_type_list:List<String>?,val data_special_screen_list:List<String>?)
