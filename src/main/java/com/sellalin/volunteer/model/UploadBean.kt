/*
 * Wraps an item for PostItem, holding a local album file or network URL plus a type and hash tag.
 */
package com.sellalin.volunteer.model

import com.mx.draberex.upload.PostItem
import com.yanzhenjie.album.AlbumFile

/**
 * JvmName keeps the type getter from clashing with getType().
 */
class UploadBean (@get:JvmName("typeValue") val type: Int,var hashTag:String = ""): PostItem {
    override fun getType(): Int = type
    var albumFile: AlbumFile? = null
    var zip = true
    var netUrl:String?=null

    override val imgUrl:String get() = if (netUrl.isNullOrEmpty()) albumFile?.path?:"" else netUrl!!

    /**
     * Equality and hash use only albumFile and hashTag; type, zip and netUrl are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as UploadBean
        if (albumFile != other.albumFile) return false
        if (hashTag != other.hashTag) return false
        return true
    }

    override fun hashCode(): Int {
        var result = albumFile.hashCode()
        result = 31 * result + hashTag.hashCode()
        return result
    }
}
