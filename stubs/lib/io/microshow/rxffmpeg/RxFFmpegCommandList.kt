// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), not served by any registry and native (ffmpeg) in any case:
// only the members this app calls.
package io.microshow.rxffmpeg

/** Builds an ffmpeg command, one argument per append. */
class RxFFmpegCommandList {

    private val args = ArrayList<String>()

    fun append(arg: String): RxFFmpegCommandList {
        args.add(arg)
        return this
    }

    fun build(): Array<String> = args.toTypedArray()
}
