package com.sellalin.volunteer.model

/**
 * @Description:     启动页面广告
 */
data class StartAd(
    val data_id: String,
    val data_image_url: String,
    val data_item_type: String,
    val data_item_value: String
)
