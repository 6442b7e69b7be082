/*
 * Holds the six string fields of a response envelope; as a data class, it gets equals, hashCode
 * and copy.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

data class Response(val code:String,
                    val date:String,
                    val msg:String,
                    val result:String,
                    val sign:String,
                    val version:String)
