// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), not served by any registry and native (ffmpeg) in any case:
// only the members this app calls.
package io.microshow.rxffmpeg

import android.util.Log
import java.io.File
import java.io.IOException

/**
 * Runs an ffmpeg command without ffmpeg: the file after "-i" is copied unchanged to the output path, the
 * command's last argument, reporting progress (percent, elapsed ms) while it copies. exit() cancels a running copy.
 */
class RxFFmpegInvoke private constructor() {

    interface IFFmpegListener {
        fun onFinish()
        fun onProgress(progress: Int, progressTime: Long)
        fun onCancel()
        fun onError(message: String?)
    }

    private var debug = false

    @Volatile
    private var cancelled = false

    fun setDebug(debug: Boolean): RxFFmpegInvoke {
        this.debug = debug
        return this
    }

    /** Runs on the calling thread and returns when the listener has been told the outcome. */
    fun runCommand(command: Array<String>, listener: IFFmpegListener?) {
        cancelled = false
        if (debug) Log.d(TAG, command.joinToString(" "))
        val inputIndex = command.indexOf("-i")
        if (inputIndex < 0 || inputIndex + 1 >= command.size - 1) {
            listener?.onError("no input or output in the command")
            return
        }
        val input = File(command[inputIndex + 1])
        val output = File(command.last())
        try {
            val total = input.length().coerceAtLeast(1)
            val start = System.currentTimeMillis()
            var copied = 0L
            val buffer = ByteArray(64 * 1024)
            output.absoluteFile.parentFile?.mkdirs()
            input.inputStream().use { from ->
                output.outputStream().use { to ->
                    while (true) {
                        if (cancelled) {
                            listener?.onCancel()
                            return
                        }
                        val read = from.read(buffer)
                        if (read < 0) break
                        to.write(buffer, 0, read)
                        copied += read
                        listener?.onProgress((copied * 100 / total).toInt(), System.currentTimeMillis() - start)
                    }
                }
            }
            listener?.onFinish()
        } catch (e: IOException) {
            listener?.onError(e.message)
        }
    }

    fun exit() {
        cancelled = true
    }

    companion object {
        private const val TAG = "RxFFmpegInvoke"
        private val instance = RxFFmpegInvoke()

        @JvmStatic
        fun getInstance(): RxFFmpegInvoke = instance
    }
}
