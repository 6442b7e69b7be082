/*
 * Process-wide singleton that holds the default EventBus and an integer force-killed tag.
 */
package com.mx.draberex.app

import org.greenrobot.eventbus.EventBus

object MxGlobal {
    val bus: EventBus = EventBus.getDefault()

    var app_force_killed_tag: Int = 0

}
