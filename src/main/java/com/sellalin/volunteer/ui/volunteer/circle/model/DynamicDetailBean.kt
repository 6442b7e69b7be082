/*
 * Holds a dynamic's full detail, nesting Comment and Prised lists.
 */
package com.sellalin.volunteer.ui.volunteer.circle.model

/**
 * Every property is read-only and non-null; latitude and longitude are kept as strings.
 */
data class DynamicDetailBean(val activityName:String,val avatar:String,val commentList:List<Comment>,val createTime:String,val id:String,
                       val imagesUrl:String,val latitude:String,val location:String,val longitude:String,val prisedList:List<Prised>,val realName:String,
                       val text:String,val userName:String,val userId:String,val videoUrl:String,val type:String)
