// Stand-in for UpdateAppUtils' model package (not served): the dialog look; the plain dialog here
// has one look, so the type is only kept.
package model

class UiConfig {
    var uiType = "SIMPLE"
        private set

    fun setUiType(type: String) {
        uiType = type
    }
}
