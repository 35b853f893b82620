// Stand-in for EpMedia's EpEditor (not served): runs the machine's ffmpeg (Debian's package) on a
// background thread and reports the outcome to the listener.
package VideoHandle

import kotlin.concurrent.thread

object EpEditor {
    enum class Format { MP3, MP4 }

    /** Writes the input's audio track (no video) to outputPath in the given format. */
    @JvmStatic
    fun demuxer(inputPath: String, outputPath: String?, format: Format, listener: OnEditorListener) {
        ffmpeg(listOf("-y", "-i", inputPath, "-vn", "-f", format.name.lowercase(), outputPath ?: ""), listener)
    }

    /** Runs ffmpeg with cmd's space-separated arguments; duration is not needed here. */
    @JvmStatic
    fun execCmd(cmd: String, duration: Long, listener: OnEditorListener) {
        ffmpeg(cmd.trim().split(Regex("\\s+")), listener)
    }

    private fun ffmpeg(args: List<String>, listener: OnEditorListener) {
        thread {
            val ok = try {
                val process = ProcessBuilder(listOf("ffmpeg", "-hide_banner", "-loglevel", "error") + args)
                    .redirectErrorStream(true).start()
                process.inputStream.readBytes()
                process.waitFor() == 0
            } catch (e: Exception) {
                false
            }
            if (ok) listener.onSuccess() else listener.onFailure()
        }
    }
}
