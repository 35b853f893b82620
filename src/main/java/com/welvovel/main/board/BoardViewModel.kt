/*
 * An empty view model, so BoardActivity has its own BaseViewModel type.
 */
package com.welvovel.main.board

import com.welvovel.base.ui.BaseViewModel

class BoardViewModel : BaseViewModel() {
}
