/*
 * Twelve constants pair a dictionary type key with its Chinese display name; the constant names
 * themselves do not reflect the key.
 */
package com.sellalin.volunteer.enum_

enum class DictValue(val type:String,val value:String) {
    ONEDAY("activity_status","活动状态"),
    TWODAY("org_type","组织类型"),
    THREEDAY("activity_type","活动类型"),
    FOURDAY("political","政治面貌"),
    FIVEDAY("job","职业"),
    SIXDAY("educational","学历"),
    SEVENDAY("shop_type","店铺类型"),
    EIGHTAYS("register_state","登记状态"),
    NINEDAY("apply_type","报名类型"),
    TENDAY("sign_up_type","签到类型"),
    ELEVEN("account_type","收款账号类型"),
    TWELVE("pay_status","支付状态")
}
