/*
 * Holds the fields of an organization sign-up form as plain strings, including contact details,
 * location, logo and certificate URLs, and audit flags, with no validation or conversion.
 */
package com.sellalin.volunteer.ui.volunteer.home.model

 data class ReqOrginIn(
    val city: String,
    val contactIdcard: String,
    val contactPerson: String,
    val contactPhone: String,
    val district: String,
    val email: String,
    val latitude: String,
    val orgLocation: String,
    val orgLogo: String,
    val certUrl: String,
    val longitude: String,
    val orgDesc: String,
    val orgName: String,
    val orgType: String,
    val province: String,
    val reason: String,
    val registrationStatus: String,
    val allowAudit: String
)
