// Stand-in for UpdateAppUtils' model package (not served): the update options this app sets.
// The dialog reads force (no "later" button, not cancelable); the others are kept as given.
package model

class UpdateConfig {
    var force = false
        private set
    var checkWifi = false
        private set
    var needCheckMd5 = false
        private set
    var showNotification = true
        private set
    var downloadBy = 0
        private set
    var alwaysShowDownLoadDialog = false
        private set
    var notifyImgRes = 0
        private set

    fun setForce(value: Boolean) { force = value }
    fun setCheckWifi(value: Boolean) { checkWifi = value }
    fun setNeedCheckMd5(value: Boolean) { needCheckMd5 = value }
    fun setShowNotification(value: Boolean) { showNotification = value }
    fun setDownloadBy(value: Int) { downloadBy = value }
    fun setAlwaysShowDownLoadDialog(value: Boolean) { alwaysShowDownLoadDialog = value }
    fun setNotifyImgRes(value: Int) { notifyImgRes = value }
}
