package com.sellalin.volunteer.event

/**
 * @Description:    携带列表位置的事件类
 */
class CircleList(val pos:Int, val id: String)
