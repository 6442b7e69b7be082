package com.sellalin.volunteer.event

/**
 * @Description:     无附带数据的事件类
 */
class PutMsg
