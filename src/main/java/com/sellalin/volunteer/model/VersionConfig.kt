package com.sellalin.volunteer.model

/**
 * The published app version and where to download it.
 */
data class VersionConfig(
    val data_version_number: String,
    val data_download_url: String
)
