// Stand-in for the Baidu speech demo's MessageStatusRecogListener (not served): turns recognizer
// events into Messages for the screen's handler: what 3 = ready; 6 with arg2 0 = partial text,
// with arg2 1 = end of the phrase; 4 = the final text.
package com.baidu.aip.asrwakeup3.core.recog.listener

import android.os.Handler
import android.os.Message

class MessageStatusRecogListener(private val handler: Handler?) : IRecogListener {
    companion object {
        const val STATUS_READY = 3
        const val STATUS_FINAL = 4
        const val STATUS_PHRASE = 6
    }

    override fun onAsrReady() = send(STATUS_READY, 0, null)

    override fun onAsrPartialResult(result: String) = send(STATUS_PHRASE, 0, result)

    override fun onAsrFinalResult(result: String) = send(STATUS_FINAL, 0, result)

    override fun onAsrEnd() = send(STATUS_PHRASE, 1, null)

    private fun send(what: Int, arg2: Int, text: String?) {
        handler?.sendMessage(Message.obtain(handler, what, 0, arg2, text))
    }
}
