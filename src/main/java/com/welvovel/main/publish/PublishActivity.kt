/*
 * Lets the user create or edit a script with a title and content, and fill the content from a
 * picked text or Word file, from live microphone speech recognition, or from a chosen video whose
 * audio is recognized. initView reads an optional "bean" extra to switch into edit mode and wires
 * up the buttons. initData builds the recognizer with VoiceHandler as its message sink. observe
 * routes ViewModel results back into the editor. The video path runs Matisse pick → changeMp4toMp3
 * → "MP3" bus event → changeMp3ToPcm → "PCM" bus event → start(file). status, text and isPCM are
 * shared between the voice button and VoiceHandler.
 */
package com.welvovel.main.publish

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.Observer
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.ui.BaseVmActivity
import com.welvovel.base.ui.ComfirmDialogFragment
import com.welvovel.base.ui.InputDialogFragment
import com.welvovel.base.util.FileChooseUtil
import com.welvovel.base.util.GetFilePathFromUri
import com.welvovel.base.util.ToastUtil
import com.welvovel.main.R
import com.welvovel.main.vip.VipActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import kotlinx.android.synthetic.main.activity_publish.*

class PublishActivity : BaseVmActivity<PublishViewModel>() {
    // Set by either text watcher, so it also turns true when recognition or a loaded document
    // changes the text; onBackPressed uses it to decide whether to ask before leaving.
    private var mChanged = false
    // Holds the last path resolved from the document chooser and can stay null when resolution
    // fails.
    var path :String? = null
    // Refreshed on every onResume through getVipInfo and the vipInfo observer, so it is current
    // after returning from VipActivity; it gates the voice and video buttons.
    var vip : Boolean = false

    // Created in initData and released in onDestroy; the safe calls make start, stop and cancel do
    // nothing before it exists.
    protected var myRecognizer : MyRecognizer? = null
    // True while a file passed to start is being recognized and false for the microphone;
    // VoiceHandler uses it to pick the ready toast and whether to cancel on a final result.
    protected var isPCM : Boolean = false
    protected var mHandler : VoiceHandler? = null
    // Starts at 2 so the first tap on the voice button begins microphone recognition.
    protected var status : Int = 2
    // Snapshot of the content that partial recognition results are appended to, so each new
    // partial replaces the previous one instead of piling up.
    var text : String = ""

    override fun getLightMode(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_publish
    }

    override fun initView() {
        super.initView()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // A present "bean" extra selects edit mode and copies its id into the ViewModel; otherwise
        // the screen is in create mode.
        val bundle = intent.getSerializableExtra("bean")
        if (bundle!=null){
            mViewModel.id=(bundle as PrompterBean).id
            et_title.setText(bundle.title)
            // Counts are set by hand here because the watchers are attached only afterwards, which
            // also keeps this prefill from setting mChanged.
            tv_title_count.text = "${bundle.title!!.length} 字"
            et_content.setText(bundle.content)
            tv_content_count.text = "${bundle.content!!.length} 字"
            tv_title.text = "修改台词"
            tv_complete.text = "修改"
        }else{
            tv_title.text = "创建台词"
            tv_complete.text = "创建"
        }
        tv_cancel.setOnClickListener {
            onBackPressed()
        }
        tv_complete.setOnClickListener {
            onActionClick()
        }
        et_title.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                tv_title_count.text = "${s!!.length} 字"
                mChanged=true
            }

        })
        et_content.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                tv_content_count.text = "${s!!.length} 字"
                mChanged=true
            }

        })
        tv_doc.setOnClickListener {
            // Opens the system picker for any openable file; the result comes back in
            // onActivityResult with request code 0.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type="*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, 0)
        }
        tv_voice.setOnClickListener {
            if (vip){
                // Toggle table: from 2, 7 or 10 a tap starts the microphone and moves to 8001, and
                // from 8001 or 3–6 a tap stops and moves to 10. Any other value does nothing.
                // Example: 2 → tap → 8001 → tap → 10 → tap → 8001.
                when(status){
                    2 ->{
                        start("")
                        status = 8001
                    }
                    7 ->{
                        start("")
                        status = 8001
                    }
                    8001 ->{
                        stop()
                        status = 10
                        ToastUtil.show("已停止")

                    }
                    3, 4, 5, 6 -> {
                        stop()
                        status = 10
                        ToastUtil.show("已停止")
                    }
                    10 -> {
                        start("")  // 重新开始
                        status = 8001
                    }
                }
            }else{
                addVip()
            }
        }
        tv_video.setOnClickListener {
            if (vip){
                // Picks exactly one video; the result arrives with request code 1 and lands in the
                // else branch of onActivityResult.
                Matisse.from(this)
                        .choose(MimeType.ofVideo())
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        .thumbnailScale(0.85f)
                        .showSingleMediaType(true)
                        .imageEngine(GlideEngine())
                        .forResult(1);
            }else{
                addVip()
            }
        }
        tv_link.setOnClickListener {
            ToastUtil.show("正在开发中，敬请期待!")
        }
        LiveEventBus.get("MP3", String::class.java).observe(this, Observer {
            // An empty payload ends the submitting state; otherwise the MP3 path moves on to PCM
            // conversion.
            if (it.isNullOrEmpty()){
                ToastUtil.show("视频转换音频失败！")
                mViewModel.submitting.value = false
            }else{
                mViewModel.changeMp3ToPcm(it)
            }
        })
        LiveEventBus.get("PCM", String::class.java).observe(this, Observer {
            if (it.isNullOrEmpty()){
                ToastUtil.show("视频转换音频流失败！")
                mViewModel.submitting.value = false
            }else{
                // A non-empty PCM path is recognized as a file, which sets isPCM.
                start(it)
            }
        })
    }

    override fun initData() {
        super.initData()
        // The handler must exist before the listener is built, because the listener forwards
        // recognizer events to it.
        mHandler = VoiceHandler()
        val listener = MessageStatusRecogListener(mHandler)
        myRecognizer = MyRecognizer(this, listener)
    }

    override fun onResume() {
        super.onResume()
        mViewModel.getVipInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored entirely.
        if (resultCode== RESULT_OK){
            when(requestCode){
                0->{
                    val uri = data!!.data
                    // A file-scheme URI only stores the path and returns without reading the
                    // content.
                    if ("file".equals(uri!!.scheme, ignoreCase = true)) {
                        path = uri!!.path
                        Log.d("queryfilepath","返回结果1: $path")
                        return
                    }
                    // Dispatches on a case-insensitive extension; for example, "Notes.TXT" goes to
                    // getFireContent and "a.DOCX" to readDocx.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        path = GetFilePathFromUri.getFileAbsolutePath(this,uri)
                        if (path.isNullOrEmpty())return
                        if (path!!.endsWith(".txt",true)){
                            mViewModel.getFireContent(path!!)
                        }else if (path!!.endsWith(".doc",true)){
                            mViewModel.readDocx(path!!)
                        }else if (path!!.endsWith(".docx",true)){
                            mViewModel.readDocx(path!!)
                        }else{
                            ToastUtil.show("只能读取txt或word文档哦")
                        }
                        Log.d("queryfilepath","返回结果2: $path")
                    }else{
                        // On older releases the path is only stored; no content is loaded.
                        path = FileChooseUtil.getRealPathFromURI(uri)
                        Log.d("queryfilepath","返回结果3: $path")
                    }
                }
                else->{
                    // Any request code other than 0 is treated as a Matisse result, and only the
                    // first selected path is used.
                    val path = Matisse.obtainPathResult(data!!)[0]
                    if (!path.isNullOrEmpty()){
                        mViewModel.changeMp4toMp3(path)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        if (mChanged){
            exitConfirm()
        }else{
            super.onBackPressed()
        }
    }

    override fun onActionClick() {
        super.onActionClick()
        // Both fields must be non-empty; each failure shows a toast and returns before create is
        // called.
        val title = et_title.text.toString()
        if (title.isEmpty()) {
            ToastUtil.show("请输入台词标题")
            return
        }
        val content = et_content.text.toString()
        if (content.isEmpty()) {
            ToastUtil.show("请输入台词内容")
            return
        }
        mViewModel.create(title,content)
    }

    override fun viewModelClass(): Class<PublishViewModel> {
        return PublishViewModel::class.java
    }

    override fun observe() {
        super.observe()
        // Any emission counts as success and closes the screen, which also ends the "save and
        // exit" flow from exitConfirm.
        mViewModel.createResult.observe(this, Observer {
            ToastUtil.show("操作成功！")
            finish()
        })

        mViewModel.localText.observe(this, Observer {
            // Appends loaded document text to whatever content is already there rather than
            // replacing it.
            et_content.setText(et_content.text.append(it))
        })

        mViewModel.videoUrl.observe(this, Observer {
            // A resolved video URL leads straight into fetching a token for it.
            mViewModel.getBaiduToken(it)
        })
        mViewModel.waitingTask.observe(this, Observer {
            // Each emission schedules message 8888 one second later, which VoiceHandler turns into
            // queryTaskInfo, so polling continues for as long as waitingTask keeps emitting.
            mHandler?.sendEmptyMessageDelayed(8888,1_000L)
        })
        mViewModel.recognizeText.observe(this, Observer {
           val content = et_content.text.toString()
            et_content.setText("$content$it")
        })
        mViewModel.vipInfo.observe(this, Observer {
            vip = it.isUserVip
        })
    }

    protected fun start(path : String) {
        val params: MutableMap<String, Any> = HashMap()
        // 路径为空时识别麦克风输入，否则识别指定的音频文件
        if (path.isEmpty()){
            this.isPCM = false
            // Both branches send the same options; file mode differs only by adding "infile".
            params["enable.long.speech"] = true
            params["accept-audio-volume"] = false
            myRecognizer?.start(params)
        }else{
            this.isPCM = true
            params["infile"] = path
            params["enable.long.speech"] = true

            params["accept-audio-volume"] = false
            myRecognizer?.start(params)
        }

    }

    protected fun stop() {
        // stop ends listening, while cancel is used by VoiceHandler to drop file recognition after
        // its final result.
        myRecognizer?.stop()
    }

    protected fun cancel() {
        myRecognizer?.cancel()
    }

    override fun onDestroy() {
        // The recognizer is released before the superclass teardown.
        myRecognizer?.release()
        super.onDestroy()
    }

    fun exitConfirm(){
        val dialog = ComfirmDialogFragment("保存并退出","直接退出","已编辑文本还未保存，是否保存？")
        if (!dialog.isAdded){
            dialog.show(supportFragmentManager, "JoinLiveDialogFragment")
        }
        // "Save and exit" runs onActionClick, so the screen closes only after a successful create,
        // and an empty field keeps it open. "Exit directly" finishes without saving.
        dialog.setOnChildClickListener { viewId, value, extra ->
            when(viewId){
                R.id.tv_enter ->{
                    onActionClick()
                }
                R.id.tv_cancel ->{
                    finish()
                }
            }
        }
    }

    fun getUrlText(){
        val dialog = InputDialogFragment("确定","取消",InputDialogFragment.STYLE_INPUT_ONE,"请输入视频链接","")
        if (!dialog.isAdded){
            dialog.show(supportFragmentManager, "JoinLiveDialogFragment")
        }
        dialog.setOnChildClickListener { viewId, value, extra ->
            when(viewId){
                R.id.tv_enter ->{
                    // An empty link shows a toast and submits nothing; a non-empty one goes to
                    // getVideoRealUrl, whose result reaches getBaiduToken through the videoUrl
                    // observer.
                    if (value.toString().isEmpty()){
                        ToastUtil.show("请输入链接")
                        return@setOnChildClickListener
                    }
                   mViewModel.getVideoRealUrl(value.toString())
                }
                R.id.tv_cancel ->{

                }
            }
        }
    }

    fun addVip(){
        val dialog = ComfirmDialogFragment("立即开通","取消","免费体验时长已用完，请升级会员后操作！")
        if (!dialog.isAdded){
            dialog.show(supportFragmentManager, "JoinLiveDialogFragment")
        }
        dialog.setOnChildClickListener { viewId, value, extra ->
            when(viewId){
                R.id.tv_enter ->{
                    // Only the confirm button acts; it opens VipActivity, and onResume refreshes
                    // vip on return.
                    startActivity(Intent(mContext,VipActivity::class.java))
                }
                R.id.tv_cancel ->{

                }
            }
        }
    }

    // Built on the main thread in initData with the no-argument Handler constructor, so recognizer
    // messages update the views on that thread.
    inner class VoiceHandler() : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                8888->{
                    mViewModel.queryTaskInfo()
                }
                3 -> {
                    run {
                        // Message 3 toasts only in microphone mode and snapshots the current
                        // content as the base for coming results.
                        if (!isPCM){
                            ToastUtil.show("AI引擎已就绪，您可以说话了！")
                        }
                        text = et_content.text.toString()
                    }
                }
                6 -> {
                    run {
                        // With arg2 0 the partial text replaces the previous partial; for example,
                        // base "Hi " and partial "wor" show "Hi wor", then "world" shows "Hi
                        // world". Any other arg2 keeps the text as the new base, and in file mode
                        // it also cancels recognition, resets status to 2 and clears submitting.
                        if (msg.arg2 == 0){
                            et_content.setText(text+msg.obj.toString())
                        }else{
                            text = et_content.text.toString()
                             et_content.setText(text)
                             if (isPCM) {
                                cancel()
                                status = 2
                                 mViewModel.submitting.value = false
                            }

                        }
                    }
                }
                4 -> {
                    run {
                            // Message 4 also shows the base plus the latest text, replacing the
                            // previous result rather than adding to it.
                            et_content.setText(text+msg.obj.toString())
                    }
                }
            }
        }
    }

}
