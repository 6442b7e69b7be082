package com.mx.draberex.upload

/*
    type 上传类型 old | new
 */

interface PostItem {

    /**
     * The adapter uses this directly as the view type, so it should be NEW or OLD.
     */
    fun getType(): Int

    val imgUrl: String
}
