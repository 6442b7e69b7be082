/*
 * Holds an action id with a user's avatar, names and time.
 */
package com.sellalin.volunteer.ui.volunteer.circle.model

data class ReqPrised(val actionId:String,val avatar:String,val realName:String,val time:String,val userName:String)
