/*
 * Holds one dynamic entry as a Kotlin data class.
 */
package com.sellalin.volunteer.ui.volunteer.circle.model

/**
 * Only prised and userPrised are mutable; userId and userName alone accept null.
 */
data class DynamicBean(val activityName:String,val avatar:String,val comment:Int,val createTime:String,val distance:String,val id:String,
                       val imagesUrl:String,val location:String,var prised:Int,val realName:String,val text:String,val type:String,
                       var userPrised:Boolean,val videoUrl:String,val userId:String?,val userName:String?,val activityId:String)
