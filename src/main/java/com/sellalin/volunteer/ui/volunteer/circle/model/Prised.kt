/*
 * One Prised record, a read-only data class of five strings.
 */
package com.sellalin.volunteer.ui.volunteer.circle.model

data class Prised(val actionId:String,val avatar:String,val realName:String,val time:String,val userName:String)
