/*
 * Lets the user edit an existing prompter line and save it through CopyEditingViewModel. initData
 * reads a PrompterBean from the "bean" extra, passes its id to the view model and puts its content
 * in the edit field. Save sends the current time, formatted to the minute, as the title along with
 * the edited text. observe watches createResult, and a true result shows a toast and closes the
 * screen.
 */
package com.welvovel.main.publish

import android.widget.EditText
import android.widget.TextView
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.util.ToastUtil
import com.welvovel.main.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CopyEditingActivity : BaseVmActivity<CopyEditingViewModel>() {

    /**
     * Minute precision, so two saves within the same minute send identical titles.
     */
    var format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    override fun getLayoutId(): Int {
        return R.layout.activity_copy_editing
    }

    override fun initData() {
        super.initData()
        setHeadTitle("修改台词")
        // If the extra is missing, the view model id and the edit field are left unchanged. Any
        // other Serializable stored under "bean" makes the cast below throw.
        var data = intent.getSerializableExtra("bean")
        data?.let {
            mViewModel.id = (it as PrompterBean).id
            findViewById<EditText>(R.id.et_home_content).setText(it.content)
        }
        initClick()
    }

    private fun initClick() {
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            var content = findViewById<EditText>(R.id.et_home_content).text.toString()
            // Only a zero-length string is rejected, so whitespace-only text is still saved.
            if (content.isEmpty()) {
                ToastUtil.show("请输入台词内容")
                return@setOnClickListener
            }
            mViewModel.create(format.format(Date()), content)
        }
        // Clearing only empties the field and sends nothing to the server.
        findViewById<TextView>(R.id.tv_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_home_content).setText("")
        }
    }

    override fun viewModelClass(): Class<CopyEditingViewModel> {
        return CopyEditingViewModel::class.java
    }

    override fun getLightMode(): Boolean {
        return false
    }

    override fun observe() {
        super.observe()
        mViewModel.apply {
            createResult.observe(this@CopyEditingActivity, {
                // Only true closes the screen, so a false result leaves the user on the page to
                // try again.
                if (it) {
                    ToastUtil.show("修改成功")
                    finish()
                }
            })
        }
    }

}
