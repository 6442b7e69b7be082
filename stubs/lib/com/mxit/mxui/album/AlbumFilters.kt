// Stand-in for the private com.mxit.mxui UI library, not served by any registry: only the members this app calls.
package com.mxit.mxui.album

import com.yanzhenjie.album.Filter

/** Largest file the pickers offer; bigger files are filtered out (Album's filter returns true to exclude). */
private const val MAX_FILE_SIZE = 10L * 1024 * 1024

/** Filters out files larger than 10 MB. */
fun buildSizeFilter(): Filter<Long> = Filter { size -> size > MAX_FILE_SIZE }

/** Filters out GIF images, whose mime type is image/gif. */
fun buildGifFilter(): Filter<String> = Filter { mimeType -> mimeType.contains("gif", ignoreCase = true) }
