// Stand-in for the Baidu speech demo's MyRecognizer and the speech service behind it (neither can
// be had here). The microphone is the device side: a run or test "speaks" with
// MyRecognizer.hear(words), which reaches every recognizer that was started and not stopped.
package com.baidu.aip.asrwakeup3.core.recog

import android.content.Context
import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener

class MyRecognizer(context: Context?, private val listener: IRecogListener) {

    companion object {
        private val listening = LinkedHashSet<MyRecognizer>()

        /**
         * The device hears words: each listening recognizer reports them as one phrase. Returns the
         * start parameters of the recognizers that heard them.
         */
        fun hear(words: String): List<Map<String, Any>> =
            listening.toList().map { recognizer ->
                recognizer.listener.onAsrPartialResult(words)
                recognizer.listener.onAsrFinalResult(words)
                recognizer.listener.onAsrEnd()
                recognizer.params
            }
    }

    /** The parameters in use since the last start (an "infile" names audio to recognise). */
    private var params: Map<String, Any> = emptyMap()

    fun start(params: Map<String, Any>) {
        this.params = params
        listening.add(this)
        listener.onAsrReady()
    }

    fun stop() {
        listening.remove(this)
    }

    fun cancel() {
        listening.remove(this)
    }

    fun release() {
        listening.remove(this)
    }
}
