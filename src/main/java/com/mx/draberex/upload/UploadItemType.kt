/*
 * Adapter view types: getType() yields NEW or OLD, and ADD marks the trailing tile.
 */
package com.mx.draberex.upload

/*
    定义适配器要展示的item类型
*/

interface UploadItemType {

    companion object {
        const val NEW = 1   // 新图片，收集
        const val OLD = 2   // 旧图片
        const val ADD = 3   // 添加图片
    }
}
