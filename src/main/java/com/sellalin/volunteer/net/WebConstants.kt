/*
 * Holds fixed page links and builds endpoint URLs for the app.
 */
package com.sellalin.volunteer.net

import com.mx.draberex.app.RetrofitConfig

object WebConstants {
    /**
     * Drops "/v1/" from the configured base and stays null when no base URL is set.
     */
    private val BASE_URL = RetrofitConfig.baseUrl?.replace("/v1/", "")
    val webSite = "http://www.volunteer-site.example/"
    val protocalRegister = "https://www.volunteer-site.example/serviceAgreement"
    val privacyPolicy = "https://www.volunteer-site.example/privacyPolicy"
    /**
     * This is a getter, so the app.web.base.url system property is read again on each access, and
     * the given default is used when the property is unset.
     */
    val gaoDeArea get() = System.getProperty("app.web.base.url", "https://restapi.amap.com/") + "v3/config/district"
    val searching get() = System.getProperty("app.web.base.url", "https://restapi.amap.com/") + "v3/place/text"
    fun getMiniProgram(orderId: String, money: String): String =
        "pages/index/index?orderId=$orderId&money=$money"

    //数据看板
    val dataBoard get() = System.getProperty("app.web.base.url", "http://203.0.113.10:9090/") + "#/pages/index/index"
    val earningsBoard get() = System.getProperty("app.web.base.url", "http://203.0.113.10:9090/") + "#/pages/index/businessindex"
}
