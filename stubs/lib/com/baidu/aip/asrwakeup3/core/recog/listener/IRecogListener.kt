// Stand-in for the Baidu speech demo's IRecogListener (not served): the recognizer's events.
package com.baidu.aip.asrwakeup3.core.recog.listener

interface IRecogListener {
    /** The engine listens. */
    fun onAsrReady()

    /** The words heard so far in this phrase. */
    fun onAsrPartialResult(result: String)

    /** The phrase as finally recognised. */
    fun onAsrFinalResult(result: String)

    /** The phrase has ended. */
    fun onAsrEnd()
}
