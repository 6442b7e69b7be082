/*
 * Review states, each pairing a code string with the label shown to users.
 */
package com.sellalin.volunteer.app

enum class StateAudit(val code: String, val msg: String) {
    NEW("NEW", "未提交"),
    ACTIVE("ACTIVE", "审核通过"),
    WAITING_AUDIT("WAITING_AUDIT", "审核中"),
    AUDIT_REJECTED("AUDIT_REJECTED", "审核失败"),
}
