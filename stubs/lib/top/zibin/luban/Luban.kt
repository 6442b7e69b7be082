// Stand-in for Luban (top.zibin.luban), not served by any registry: only the members this app calls.
package top.zibin.luban

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Executors
import kotlin.math.max

/**
 * Image compression: an image larger than the ignoreBy size (KB) is decoded at a reduced sample size (its longer
 * side kept at 1280 px or more) and written as a JPEG (quality 60) into the target directory; a smaller one is
 * handed back as it is.
 */
object Luban {

    @JvmStatic
    fun with(context: Context): Builder = Builder(context)

    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    class Builder internal constructor(private val context: Context) {
        private val sources = ArrayList<Any>()
        private var ignoreSizeKb = 100
        private var targetDir: String? = null
        private var listener: OnCompressListener? = null

        fun load(file: File) = apply { sources.add(file) }

        fun load(uri: Uri) = apply { sources.add(uri) }

        fun load(files: List<File>?) = apply { files?.let { sources.addAll(it) } }

        /** Images up to [size] KB are not compressed. */
        fun ignoreBy(size: Int) = apply { ignoreSizeKb = size }

        fun setTargetDir(targetDir: String?) = apply { this.targetDir = targetDir }

        fun setCompressListener(listener: OnCompressListener?) = apply { this.listener = listener }

        /** Compresses off the main thread and reports each result through the listener on the main thread. */
        fun launch() {
            val items = ArrayList(sources)
            mainHandler.post { listener?.onStart() }
            executor.execute {
                items.forEach { source ->
                    try {
                        val file = compress(source)
                        mainHandler.post { listener?.onSuccess(file) }
                    } catch (e: Throwable) {
                        mainHandler.post { listener?.onError(e) }
                    }
                }
            }
        }

        /** Compresses on the calling thread and returns the files in the order loaded. */
        @Throws(IOException::class)
        fun get(): List<File> = sources.map { compress(it) }

        private fun compress(source: Any): File {
            val sourceFile = when {
                source is File -> source
                source is Uri && source.scheme == ContentResolver.SCHEME_FILE -> File(source.path!!)
                else -> null
            }
            val length = sourceFile?.length() ?: open(source).use { it.available().toLong() }
            if (length <= ignoreSizeKb * 1024L) {
                return sourceFile ?: newTargetFile().also { out ->
                    open(source).use { input -> FileOutputStream(out).use { input.copyTo(it) } }
                }
            }
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            open(source).use { BitmapFactory.decodeStream(it, null, bounds) }
            var sample = 1
            while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
            val bitmap = open(source).use {
                BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
            } ?: throw IOException("Cannot decode image $source")
            val out = newTargetFile()
            FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
            bitmap.recycle()
            return out
        }

        private fun open(source: Any): InputStream = when (source) {
            is File -> source.inputStream()
            is Uri -> context.contentResolver.openInputStream(source) ?: throw IOException("Cannot open $source")
            else -> throw IllegalArgumentException("Unsupported source $source")
        }

        private fun newTargetFile(): File {
            val dir = targetDir?.let { File(it) } ?: File(context.cacheDir, "luban_disk_cache")
            dir.mkdirs()
            return File(dir, "${System.currentTimeMillis()}${(Math.random() * 1000).toInt()}.jpg")
        }
    }

    private const val MAX_SIDE = 1280
    private const val QUALITY = 60
}
