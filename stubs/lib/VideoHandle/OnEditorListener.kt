// Stand-in for EpMedia's OnEditorListener (not served).
package VideoHandle

interface OnEditorListener {
    fun onSuccess()
    fun onFailure()
    fun onProgress(progress: Float)
}
