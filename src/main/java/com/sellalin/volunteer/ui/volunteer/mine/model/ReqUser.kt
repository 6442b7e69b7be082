/*
 * Holds user profile details as thirteen mutable nullable strings, each defaulting to null, so a
 * caller can fill in only the fields it has.
 */
package com.sellalin.volunteer.ui.volunteer.mine.model

data class ReqUser(
    var address: String? = null,
    var birthday: String? = null,
    var city: String? = null,
    var company: String? = null,
    var district: String? = null,
    var educational: String? = null,
    var email: String? = null,
    var job: String? = null,
    var nickName: String? = null,
    var phoneNumber: String? = null,
    var political: String? = null,
    var province: String? = null,
    var sex: String? = null,
)
