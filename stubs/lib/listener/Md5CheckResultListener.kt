// Stand-in for UpdateAppUtils' listener package (not served).
package listener

interface Md5CheckResultListener {
    fun onResult(result: Boolean)
}
