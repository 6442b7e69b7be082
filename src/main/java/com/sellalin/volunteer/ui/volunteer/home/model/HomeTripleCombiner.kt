package com.sellalin.volunteer.ui.volunteer.home.model

import com.sellalin.volunteer.ui.banner.BannerBean
import io.reactivex.functions.Function3

internal object HomeTripleCombiner :
    Function3<List<BannerBean>, String, Announcement, Triple<List<BannerBean>, String, Announcement>> {
    override fun apply(
        t1: List<BannerBean>,
        t2: String,
        t3: Announcement
    ): Triple<List<BannerBean>, String, Announcement> =
        Triple(t1, t2, t3)
}
