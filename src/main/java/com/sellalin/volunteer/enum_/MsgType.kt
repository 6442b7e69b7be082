/*
 * Five message categories, each carrying a Chinese label for display.
 */
package com.sellalin.volunteer.enum_

/**
 * @Description:     消息的类型
 */
enum class MsgType(val label: String) {
    SYSNOT("系统通知"),
    SYSADD("系统公告"),
    ORGNOT("组织通知"),
    EVENTNOT("活动通知"),
    AUDITNOT("审核通知")
}
