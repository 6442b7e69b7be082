/*
 * Subclasses the JPush common service with no overrides, inheriting all behaviour.
 */
package com.sellalin.volunteer.jiguang

import cn.jpush.android.service.JCommonService

class JGPushService : JCommonService()
