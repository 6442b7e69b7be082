package com.sellalin.volunteer.ui.volunteer.home.model

data class HomeSeek(val id: String, val name: String)
