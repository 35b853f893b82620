/*
 * Holds persisted app settings as properties on one object, with each property paired to its own
 * key and default. Every getter calls getSpValue and every setter calls putSpValue on
 * BaseApp.instance, passing the key, the value or default, and a store name. The object keeps no
 * state of its own, so each read and write goes through to the helpers. All properties use the
 * SP_SETTINGS store except firstInstall, which uses a separate store named by FIRST_LOGIN.
 */
package com.welvovel.base.store

import com.welvovel.base.BaseApp
import com.welvovel.base.util.getSpValue
import com.welvovel.base.util.putSpValue

object SettingsStore {
    /**
     * Store name shared by every property below except firstInstall.
     */
    private const val SP_SETTINGS = "sp_settings"
    /**
     * The DEFAULT_ constants are public so callers can read the same defaults the getters fall
     * back to, for example to reset a setting.
     */
    const val DEFAULT_FLOAT_FONTSIZE = 16
    /**
     * The Int and non-Int pairs are stored under separate keys, such as KEY_FLOAT_BGALPHAINT and
     * KEY_FLOAT_BGALPHA with defaults 2 and 204. Nothing here keeps a pair in step, so writing one
     * leaves the other unchanged.
     */
    const val DEFAULT_FLOAT_BGALPHAINT = 2
    const val DEFAULT_FLOAT_BGALPHA = 204
    const val DEFAULT_FLOAT_SPEEDINT = 14
    const val DEFAULT_FLOAT_TEXTCLR = -1
    const val DEFAULT_FLOAT_BGCLR = -1
    const val DEFAULT_FLOAT_SPEED = 28
    const val DEFAULT_FLOAT_WIDTH = -1
    const val DEFAULT_FLOAT_ISHENG = false
    const val DEFAULT_FLOAT_HEIGHT = -1
    private const val KEY_FLOAT_FONTSIZE = "key_float_fontsize"
    private const val KEY_FLOAT_TEXTCLR = "key_float_textclr"
    private const val KEY_FLOAT_BGCLR = "key_float_bgclr"
    private const val KEY_FLOAT_BGALPHA = "key_float_bgalpha"
    private const val KEY_FLOAT_BGALPHAINT = "key_float_bgalphaint"
    private const val KEY_FLOAT_SPEED = "key_float_speed"
    private const val KEY_FLOAT_SPEEDINT = "key_float_speedint"
    private const val KEY_FLOAT_WIDTH = "key_float_width"
    private const val KEY_FLOAT_HEIGHT = "key_float_height"
    private const val KEY_FLOAT_ISHENG = "key_float_isheng"
    const val DEFAULT_WEB_TEXT_ZOOM = 30
    const val DEFAULT_WEB_TEXT_COLOR = 1
    const val DEFAULT_WEB_TEXT_BG_COLOR = 0
    const val DEFAULT_WEB_TEXT_SPEED = 6
    const val DEFAULT_WEB_TEXT_HEIGHT = 300
    /**
     * This key is public together with FIRST_LOGIN, so other code can reach the same entry
     * directly.
     */
    const val KEY_FIRST_INSTALL = "key_first_install"
    const val DEFAULT_FIRST_INSTALL = true
    /**
     * Used as a store name, not a key, so the first-install flag lives apart from SP_SETTINGS.
     */
    const val FIRST_LOGIN = "first_install"
    private const val KEY_WEB_TEXT_ZOOM = "key_web_text_zoom"
    private const val KEY_WEB_TEXT_COLOR = "key_web_text_color"
    private const val KEY_WEB_TEXT_BG_COLOR = "key_web_text_bg_color"
    private const val KEY_WEB_TEXT_SPEED = "key_web_text_speed"
    private const val KEY_WEB_TEXT_HEIGHT = "key_web_text_height"
    private const val KEY_NIGHT_MODE = "key_night_mode"
    private const val KEY_FIRST_LAUNCH = "key_first_launch"
    private const val KEY_SHOW_AD = "key_show_ad"

    /**
     * This is the only property stored under FIRST_LOGIN. Its default of true holds until a value
     * is written.
     */
    var firstInstall: Boolean
        get() = BaseApp.instance.getSpValue(KEY_FIRST_INSTALL, DEFAULT_FIRST_INSTALL, FIRST_LOGIN)
        set(value) = BaseApp.instance.putSpValue(KEY_FIRST_INSTALL, value, FIRST_LOGIN)

    /**
     * BaseApp.instance is dereferenced on every access, so it must be set up before any property
     * here is read or written.
     */
    var floatFontSize: Int
        get() = BaseApp.instance.getSpValue(KEY_FLOAT_FONTSIZE, DEFAULT_FLOAT_FONTSIZE, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FLOAT_FONTSIZE, value, SP_SETTINGS)

    var floatTextClr: Int
        get() = BaseApp.instance.getSpValue(KEY_FLOAT_TEXTCLR, DEFAULT_FLOAT_TEXTCLR, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FLOAT_TEXTCLR, value, SP_SETTINGS)

    var floatBgClr: Int
        get() = BaseApp.instance.getSpValue(KEY_FLOAT_BGCLR, DEFAULT_FLOAT_BGCLR, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FLOAT_BGCLR, value, SP_SETTINGS)

    var floatBgAlpha: Int
        get() = BaseApp.instance.getSpValue(KEY_FLOAT_BGALPHA, DEFAULT_FLOAT_BGALPHA, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FLOAT_BGALPHA, value, SP_SETTINGS)

    var floatBgAlphaInt: Int
        get() = BaseApp.instance.getSpValue(KEY_FLOAT_BGALPHAINT, DEFAULT_FLOAT_BGALPHAINT, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FLOAT_BGALPHAINT, value, SP_SETTINGS)

    var floatSpeed: Int
        get() = BaseApp.instance.getSpValue(KEY_FLOAT_SPEED, DEFAULT_FLOAT_SPEED, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FLOAT_SPEED, value, SP_SETTINGS)

    var floatSpeedInt: Int
        get() = BaseApp.instance.getSpValue(KEY_FLOAT_SPEEDINT, DEFAULT_FLOAT_SPEEDINT, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FLOAT_SPEEDINT, value, SP_SETTINGS)

    var floatWidth: Int
        get() = BaseApp.instance.getSpValue(KEY_FLOAT_WIDTH, DEFAULT_FLOAT_WIDTH, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FLOAT_WIDTH, value, SP_SETTINGS)

    var floatHeight: Int
        get() = BaseApp.instance.getSpValue(KEY_FLOAT_HEIGHT, DEFAULT_FLOAT_HEIGHT, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FLOAT_HEIGHT, value, SP_SETTINGS)

    /**
     * Boolean setting whose default is false while nothing is stored.
     */
    var floatIsHeng: Boolean
        get() = BaseApp.instance.getSpValue(KEY_FLOAT_ISHENG, DEFAULT_FLOAT_ISHENG, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FLOAT_ISHENG, value, SP_SETTINGS)

    var webTextZoom: Int
        get() = BaseApp.instance.getSpValue(KEY_WEB_TEXT_ZOOM, DEFAULT_WEB_TEXT_ZOOM, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_WEB_TEXT_ZOOM, value, SP_SETTINGS)

    var webTextColor: Int
        get() = BaseApp.instance.getSpValue(KEY_WEB_TEXT_COLOR, DEFAULT_WEB_TEXT_COLOR, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_WEB_TEXT_COLOR, value, SP_SETTINGS)

    var webTextBgColor: Int
        get() = BaseApp.instance.getSpValue(KEY_WEB_TEXT_BG_COLOR, DEFAULT_WEB_TEXT_BG_COLOR, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_WEB_TEXT_BG_COLOR, value, SP_SETTINGS)

    var webTextSpeed: Int
        get() = BaseApp.instance.getSpValue(KEY_WEB_TEXT_SPEED, DEFAULT_WEB_TEXT_SPEED, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_WEB_TEXT_SPEED, value, SP_SETTINGS)

    var webTextHeight: Int
        get() = BaseApp.instance.getSpValue(KEY_WEB_TEXT_HEIGHT, DEFAULT_WEB_TEXT_HEIGHT, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_WEB_TEXT_HEIGHT, value, SP_SETTINGS)

    /**
     * This property and the two after it use literal defaults instead of DEFAULT_ constants: false
     * here, and true for firstLaunch and showAd.
     */
    var nightMode: Boolean
        get() = BaseApp.instance.getSpValue(KEY_NIGHT_MODE, false, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_NIGHT_MODE, value, SP_SETTINGS)

    /**
     * Separate from firstInstall, with a different key and store, so setting one flag never
     * changes the other.
     */
    var firstLaunch: Boolean
        get() = BaseApp.instance.getSpValue(KEY_FIRST_LAUNCH, true, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_FIRST_LAUNCH, value, SP_SETTINGS)

    var showAd: Boolean
        get() = BaseApp.instance.getSpValue(KEY_SHOW_AD, true, SP_SETTINGS)
        set(value) = BaseApp.instance.putSpValue(KEY_SHOW_AD, value, SP_SETTINGS)
}
