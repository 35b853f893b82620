package com.welvovel.base.ui

/**
 * A confirm dialog (message, tv_enter and tv_cancel) is InputDialogFragment's confirm-only style.
 */
@Suppress("FunctionName")
fun ComfirmDialogFragment(positiveText: String, cancelText: String, message: String) =
    InputDialogFragment(positiveText, cancelText, InputDialogFragment.STYLE_CONFIRM_ONLY, message = message)
