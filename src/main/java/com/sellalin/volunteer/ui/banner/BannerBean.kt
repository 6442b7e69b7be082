/*
 * Holds one banner entry: its image URL, link target and title.
 */
package com.sellalin.volunteer.ui.banner

data class BannerBean(val indexNum: String, val picUrl: String,
                      val position: String, val title: String, val type: String, val webUrl: String)
