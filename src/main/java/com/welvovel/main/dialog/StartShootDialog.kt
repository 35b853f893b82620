/*
 * Bottom-anchored dialog that lets the user pick one of three shooting options. On confirm it
 * posts the choice as an Int over LiveEventBus, on a channel chosen by the where argument. Taps on
 * the three rows go through onClick, which clears every row's highlight via sel, marks the tapped
 * row and stores 1, 2 or 3 in chooseType.
 */
package com.welvovel.main.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.welvovel.base.bean.PrompterBean
import com.welvovel.main.R
import com.welvovel.main.board.BoardActivity
import com.welvovel.main.board.BoardPanel
import com.welvovel.base.util.bus.SHOW_FLOAT
import com.jeremyliao.liveeventbus.LiveEventBus

class StartShootDialog(context: Context, var where: String) :
    Dialog(context, R.style.dialogTips), View.OnClickListener {

    /**
     * Starts at 1, so confirming without tapping any row sends the ll_xf option.
     */
    var chooseType = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_start_shoot)

        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        window?.setGravity(Gravity.BOTTOM)

        findViewById<LinearLayout>(R.id.ll_xf).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_ai).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_qp).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            Log.e("fhxx", "${where}")
            // "home" posts to HomeShootChoose and "copy" posts to ShootChooseType; any other where
            // posts nothing, but the dialog still dismisses.
            if (where == "home") {
                LiveEventBus.get<Int>("HomeShootChoose").post(chooseType)
            } else if (where == "copy") {
                LiveEventBus.get("ShootChooseType", Int::class.javaObjectType).post(chooseType)
            }
            dismiss()
        }

    }

    /**
     * Resets all three rows to the unselected shape, so only one row shows as selected after
     * onClick.
     */
    private fun sel() {
        findViewById<LinearLayout>(R.id.ll_xf).setBackgroundResource(R.drawable.shape_shoot_item_unsel)
        findViewById<LinearLayout>(R.id.ll_ai).setBackgroundResource(R.drawable.shape_shoot_item_unsel)
        findViewById<LinearLayout>(R.id.ll_qp).setBackgroundResource(R.drawable.shape_shoot_item_unsel)
    }

    override fun onClick(view: View) {
        sel()
        when (view.id) {
            R.id.ll_xf -> {
                chooseType = 1
                findViewById<LinearLayout>(R.id.ll_xf).setBackgroundResource(R.drawable.shape_shoot_item_sel)
            }
            R.id.ll_ai -> {
                chooseType = 2
                findViewById<LinearLayout>(R.id.ll_ai).setBackgroundResource(R.drawable.shape_shoot_item_sel)
            }
            R.id.ll_qp -> {
                chooseType = 3
                findViewById<LinearLayout>(R.id.ll_qp).setBackgroundResource(R.drawable.shape_shoot_item_sel)
            }
        }
    }

    /**
     * Posts the bean on the SHOW_FLOAT channel rather than opening a screen.
     */
    fun onBoard(bean: PrompterBean) {
        LiveEventBus.get(SHOW_FLOAT, PrompterBean::class.java).post(bean)
    }

    fun onPanel(type: Int, bean: PrompterBean) {
        val intent = Intent(context, BoardActivity::class.java)
        intent.putExtra("bean", bean)
        // type 2 opens BoardActivity in MODE_SCROLL; any other value, such as 1 or 3, gives
        // MODE_AI.
        intent.putExtra("mode", if (type == 2) BoardPanel.MODE_SCROLL else BoardPanel.MODE_AI)
        context.startActivity(intent)
    }
}
