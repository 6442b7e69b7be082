package com.sellalin.volunteer.ui.admin.model

/**
 * 编辑组织信息
 */
data class ReqEditOrg(
    var city: String = "",
    var contactIdcard: String = "",
    var contactPeople: String = "",
    var contactPhone: String = "",
    var district: String = "",
    var email: String = "",
    var latitude: String = "",
    var longitude: String = "",
    var mainPicture: String = "",
    var orgDesc: String = "",
    var orgId: String = "",
    var orgLocation: String = "",
    var orgLogo: String = "",
    var orgName: String = "",
    var orgType: String = "",
    var province: String = "",
    var registrationStatus: String = "",
    var allowAudit: String = "",
)
