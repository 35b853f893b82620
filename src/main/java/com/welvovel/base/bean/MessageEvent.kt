/*
 * A mutable holder for one floating-window change, filled field by field.
 */
package com.welvovel.base.bean

/**
 * A floating-window setting change; -1 means the field is not part of this change.
 */
class MessageEvent {
    var fontSize = -1
    var fontClr = -1
    var bgClr = -1
    var bgAlpha = -1
    var speed = -1
}
