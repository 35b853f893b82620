/*
 * Runs the home screen, where the user builds a teleprompter script in one edit field by typing,
 * importing a text or Word file, live speech recognition, or recognition of the audio taken from a
 * picked video. Click handlers call MainViewModel, and observe() handles its LiveData results and
 * the LiveEventBus events. A picked video goes through changeMp4toMp3, then the HomeMP3 event,
 * then changeMp3ToPcm, then the HomePCM event, and finally start(path) with an input file.
 * Recognizer callbacks reach VoiceHandler, which rebuilds the field from the shared text snapshot.
 * onResume creates the handler and recognizer and refreshes the vip flag that gates most features.
 */
package com.welvovel.main

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener
import com.fenggit.floatwindow.FloatWindow
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.bean.VIPInfoBean
import com.welvovel.base.ui.AbsDialogFragment
import com.welvovel.base.ui.BaseVmFragment
import com.welvovel.base.ui.ComfirmDialogFragment
import com.welvovel.base.util.FileChooseUtil
import com.welvovel.base.util.GetFilePathFromUri
import com.welvovel.base.util.ToastUtil
import com.welvovel.base.util.getWindowsHeight
import com.welvovel.base.util.getWindowsWidth
import com.welvovel.main.board.BoardActivity
import com.welvovel.main.board.BoardPanel
import com.welvovel.main.dialog.PcEditDialog
import com.welvovel.main.dialog.StartShootDialog
import com.welvovel.main.dialog.StartWindowDialog
import com.welvovel.main.service.FloatingService
import com.welvovel.main.vip.VipActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import kotlinx.android.synthetic.main.fragment_home.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

class HomeFragment : BaseVmFragment<MainViewModel>() {
    override fun viewModelClass(): Class<MainViewModel>  = MainViewModel::class.java
    /**
     * Null until onResume; before then, delayed messages posted through the safe call are skipped.
     */
    protected var mHandler: VoiceHandler? = null
    /**
     * Rebuilt on every resume around a listener that forwards to mHandler; released in onStop and
     * before each rebuild.
     */
    protected var myRecognizer: MyRecognizer? = null
    override fun getLayoutId(): Int = R.layout.fragment_home
    var vip = false
    //自定义数据识别录音状态
    protected var status = 2
    /**
     * True while the recognizer reads from a file given to start(), false for microphone input. It
     * decides whether the ready toast shows and whether a final segment ends the session.
     */
    protected var isPCM = false //自定义数据识别录音
    /**
     * Filled by the editPcPass observer and shown in PcEditDialog; stays empty until the view
     * model answers.
     */
    var editPcPassWord = ""
    /**
     * Set before each create call so the createResult observer knows whether to clear the field or
     * open StartShootDialog.
     */
    var shootType = 0 //0-保存 1-开始拍摄

    override fun initView() {
        view?.findViewById<TextView>(R.id.tv_head_title)?.text="首页"
        view?.findViewById<ImageView>(R.id.iv_head_back)?.visibility=View.GONE
        // Requested up front so the password is already known when the user opens the PC edit
        // dialog.
        mViewModel.editPcPassWord()
        initClick()
    }

    /**
     * The PC edit, video extract and voice panel buttons check vip first and show the upgrade
     * prompt instead. File import, clear, save and shoot are not gated.
     */
    private fun initClick() {
        requireView().ll_dnbj.setOnClickListener {
            if(!vip){
                addVip()
                return@setOnClickListener
            }
            val dialog=PcEditDialog(mContext)
            dialog.show()
            // If the dialog has no tv_password view, the safe call leaves the dialog as it is.
            dialog.findViewById<TextView>(R.id.tv_password)?.text=editPcPassWord
        }
        requireView().ll_sptq.setOnClickListener {
            if(!vip){
                addVip()
                return@setOnClickListener
            }
            // Allows a single video pick. The result comes back with request code 1, which
            // onActivityResult handles in its branch for any code other than 0.
            Matisse.from(this)
                    .choose(MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .showSingleMediaType(true)
                    .imageEngine(GlideEngine())
                    .forResult(1)
        }
        requireView().ll_wddr.setOnClickListener {
            // Offers any MIME type; onActivityResult filters by extension afterwards, so other
            // files only produce a toast.
            val intent=Intent(Intent.ACTION_GET_CONTENT)
            intent.type="*/*"//选择任意文件类型
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent,0)
        }
        requireView().ll_yydr.setOnClickListener {
            if(!vip){
                addVip()
                return@setOnClickListener
            }
            // Toggles the recording panel. Opening it resets the chronometer to now and posts
            // message 1010 after 200 ms, which scrolls the view to the bottom so the newly shown
            // panel is visible.
            if(requireView().ll_ly.visibility==View.VISIBLE){
                requireView().ll_ly.visibility = View.GONE
            }else{
                requireView().ll_ly.visibility = View.VISIBLE
                requireView().chronometer.base=SystemClock.elapsedRealtime()
                mHandler?.sendEmptyMessageDelayed(1010, 200)
            }
        }
        requireView().image_start_voice.setOnClickListener {
            // Any status outside the two listed groups makes the click do nothing.
            when (status) {
                // 未在录音，开始录音
                10, 2, 7 -> {
                    // An empty path selects microphone input in start().
                    start("")
                    //录音中
                    status = 8001
                    requireView().tv_ly_status.text = "停止录音"
                    requireView().image_start_voice.setImageResource(R.mipmap.icon_ly_finish)
                    requireView().chronometer.start()
                }
                // 录音或识别中，停止录音
                8001, 3, 4, 5, 6 -> {
                    stop()
                    status = 10
                    requireView().tv_ly_status.text = "开始录音"
                    requireView().image_start_voice.setImageResource(R.mipmap.icon_ly_start)
                    requireView().chronometer.stop()
                    // Stopping also hides the panel, so reopening it goes through the ll_yydr
                    // toggle, which resets the chronometer.
                    requireView().ll_ly.visibility = View.GONE
                }
            }
        }
        requireView().tv_clear.setOnClickListener {
            requireView().et_home_content.setText(null)
        }
        requireView().tv_save.setOnClickListener {
            shootType=0
            // Only an exactly empty field is rejected; whitespace-only text is still saved.
            if(requireView().et_home_content.text.toString()==""){
                ToastUtil.show("请输入文案内容")
                return@setOnClickListener
            }
            // The title uses the minute-precision pattern in format, so two saves within the same
            // minute get the same title string.
            mViewModel.create(format.format(Date()),requireView().et_home_content.text.toString())
        }
        requireView().tv_start_shoot.setOnClickListener {
            shootType=1
            if(requireView().et_home_content.text.toString()==""){
                ToastUtil.show("请输入文案内容")
                return@setOnClickListener
            }
            mViewModel.create(format.format(Date()),requireView().et_home_content.text.toString())
        }
    }

    override fun observe() {
        mViewModel.editPcPass.observe(viewLifecycleOwner, Observer<String> {
           this.editPcPassWord=it
        })
        mViewModel.localText.observe(viewLifecycleOwner, Observer<String> {
            // append changes the Editable in place and returns it, so setText receives the old
            // text followed by the loaded file content.
            requireView().et_home_content.setText(requireView().et_home_content.text.append(it))
        })
        mViewModel.vipInfo.observe(viewLifecycleOwner, Observer<VIPInfoBean> {
            this@HomeFragment.vip=it.isUserVip
        })
        mViewModel.videoUrl.observe(viewLifecycleOwner, Observer<String> {
            // Each new video URL is passed straight back to the view model's token request.
            mViewModel.getBaiduToken(it)
        })
        mViewModel.waitingTask.observe(viewLifecycleOwner, Observer<String> {
            // Each waitingTask value schedules one queryTaskInfo call a second later, through
            // message 8888.
            mHandler?.sendEmptyMessageDelayed(8888, 1000)
        })
        mViewModel.recognizeText.observe(viewLifecycleOwner, Observer<String> {
            var text=requireView().et_home_content.text.toString()
            // Recognized text from the view model is added to the end of the field.
            requireView().et_home_content.setText(text+it)
        })
        // A failed save shows the same toast in both modes. On success, shootType 0 clears the
        // field and any other value opens the shoot dialog.
        mViewModel.createResult.observe(viewLifecycleOwner, Observer<Boolean> {
            if(it){
                if(shootType==0){
                    ToastUtil.show("保存成功")
                    requireView().et_home_content.setText(null)
                }else{
                    val dialog=StartShootDialog(mContext,"home")
                    dialog.show()
                }
            }else{
                ToastUtil.show("保存失败")
            }
        })
        // A null or empty MP3 path ends the submission by clearing submitting. Otherwise the MP3
        // is converted to PCM, and the result arrives as a HomePCM event.
        LiveEventBus.get<String>("HomeMP3", String::class.java).observe(this, Observer<String> {
            Log.e("fhxx", "收到了么--》${it}")
            if (it.isNullOrEmpty()) {
                ToastUtil.show("视频转换音频失败！")
                mViewModel.submitting.value = false
            } else {
                mViewModel.changeMp3ToPcm(it)
            }
        })

        // A valid PCM path starts file recognition with isPCM set; VoiceHandler ends that session
        // when a message 6 arrives with non-zero arg2.
        LiveEventBus.get("HomePCM", String::class.java).observe(this, Observer<String>{
            if (it.isNullOrEmpty()) {
                ToastUtil.show("视频转换音频流失败！")
                mViewModel.submitting.value = false
            } else {
                start(it)
            }
        })

        // Choice 1 opens the floating window. Choice 2 passes type 3, which gives AI mode, and
        // choice 3 passes type 2, which gives scroll mode. The recognizer is released before going
        // to the board, but not for the floating window.
        LiveEventBus.get("HomeShootChoose", Int::class.javaObjectType).observe(this, Observer<Int> {
            var text=requireView().et_home_content.text.toString()
            // Only the content argument carries data; the other five are empty strings.
            val bean=PrompterBean("","","",
                "","",text)
            when(it){
                1->{
                    onBoard(bean)
                }
                2->{
                    myRecognizer?.release()
                    onPanel(3,bean)
                }
                3->{
                    myRecognizer?.release()
                    onPanel(2,bean)
                }
            }
        })
    }


    /**
     * Last resolved file path; onResume resets it to null.
     */
    var path:String? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == RESULT_OK){
            if(requestCode==0){
                val uri: Uri? = data?.getData()
                if(uri==null){
                    throw NullPointerException()
                }
                // A file-scheme URI only has its path stored and is not read; only other schemes
                // go on to loading.
                if ("file".equals(uri.getScheme(), ignoreCase = true)) {
                    path=uri.getPath()
                    Log.d("queryfilepath","返回结果1: " + path);
                    return
                }

                // Above KITKAT the path is resolved and sent on by extension, ignoring case. For
                // example, NOTES.TXT goes to getFireContent, while report.doc and report.docx both
                // go to readDocx. On KITKAT and older the path is only stored.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    path= GetFilePathFromUri.getFileAbsolutePath(context, uri)
                    if(path.isNullOrEmpty()){
                        return
                    }
                    if(path!!.endsWith(".txt", ignoreCase = true)){
                        mViewModel.getFireContent(path!!)
                    }else if(path!!.endsWith(".doc", ignoreCase = true)){
                        mViewModel.readDocx(path!!)
                    }else if(path!!.endsWith(".docx", ignoreCase = true)){
                        mViewModel.readDocx(path!!)
                    }else{
                        ToastUtil.show("只能读取txt或word文档哦")
                    }
                    Log.d("queryfilepath", "返回结果2: " + path)
                } else {
                    path= FileChooseUtil.getRealPathFromURI(uri)
                    Log.d("queryfilepath", "返回结果3: " + path)
                }
            }else{
                // Any request code other than 0 is treated as the video pick. The first path of
                // the single selection is converted to MP3, and the result returns as a HomeMP3
                // event.
                val realPath= Matisse.obtainPathResult(data)[0]
                if(!realPath.isNullOrEmpty()){
                    mViewModel.changeMp4toMp3(realPath)
                }
            }
        }
    }

    fun addVip() {
        // Clicking tv_enter opens VipActivity; tv_cancel does nothing beyond the dialog's own
        // handling.
        val dialog = ComfirmDialogFragment("立即开通","取消","免费体验时长已用完，请升级会员后操作！")
        if (!dialog.isAdded) {
            dialog.show(childFragmentManager, "JoinLiveDialogFragment")
        }
        dialog.setOnChildClickListener(object : AbsDialogFragment.OnChildViewClickListener {
            override fun onClick(viewId: Int, value1: Any?, value2: Any?) {
                when (viewId) {
                    R.id.tv_enter -> {
                        var intent=Intent(mContext,VipActivity::class.java)
                        startActivity(intent)
                    }
                    R.id.tv_cancel -> {

                    }
                }
            }
        })
    }

    /**
     * The locale is fixed, so titles are formatted the same way whatever the device locale is.
     */
    var format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    /**
     * Snapshot of the field, taken when the recognizer reports ready or a segment is finalized.
     * Results are drawn as this snapshot plus the new segment, so a repeated partial replaces the
     * earlier one instead of stacking up.
     */
    var text = ""
    /**
     * A new handler and recognizer are built on every resume, which pairs with the release in
     * onStop; one left from a pause without a stop is released here first. The previous path is
     * forgotten.
     */
    override fun onResume() {
        super.onResume()
        mViewModel.getVipInfo()
        myRecognizer?.release()
        mHandler = VoiceHandler()
        var listener = MessageStatusRecogListener(mHandler)
        myRecognizer = MyRecognizer(context, listener)
        path=null
    }

    override fun onStop() {
        // After this release the recognizer cannot be used until the next onResume builds a new
        // one.
        super.onStop()
        myRecognizer?.release()
    }

    /**
     * Created with no Looper argument on the main thread in onResume, so these view updates run on
     * the UI thread.
     */
    inner class VoiceHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Shows a readiness toast only for microphone input, then snapshots the field so
                // later segments are drawn after the existing text.
                3 -> {
                    if (!isPCM) {
                        ToastUtil.show("AI引擎已就绪，您可以说话了！")
                    }
                    text = requireView().et_home_content.text.toString()
                }
                6 -> {
                    // With arg2 equal to 0, the field is redrawn as snapshot plus message text;
                    // for example, snapshot "Hello " and text "wor" shows "Hello wor". Otherwise
                    // the current field becomes the new snapshot, so the next segment is added
                    // after it.
                    if(msg.arg2==0){
                        requireView().et_home_content.setText(text+msg.obj.toString())
                    }else{
                        text = requireView().et_home_content.text.toString()
                        requireView().et_home_content.setText(text)
                        // For file input this ends the session: cancel, set status to 2 (idle for
                        // the button) and clear submitting.
                        if (isPCM) {
                            cancel()
                            status = 2
                            mViewModel.submitting.value = false
                        }
                    }

                }
                4 -> {
                    //识别结果
                    requireView().et_home_content.setText(text+msg.obj.toString())
                }
                8888 -> {
                    mViewModel.queryTaskInfo()
                }
                1010->{
                    requireView().nestScrollView.fullScroll(View.FOCUS_DOWN)
                }
            }
        }
    }

    /**
     * The path argument is also the mode switch: empty means microphone, anything else is passed
     * as infile. Both modes enable long speech and set accept-audio-volume to false.
     */
    protected fun start(path:String) {
        val params = HashMap<String, Any>()
        if (path.isEmpty()) {
            isPCM = false
            params["enable.long.speech"] = true
            params["accept-audio-volume"] = false
        } else {
            isPCM = true
            params["infile"] = path
            params["enable.long.speech"] = true
            params["accept-audio-volume"] = false
        }

        myRecognizer?.start(params.toMap())
    }


    /**
     * 长语音停止录音
     */
    protected fun stop() {
        myRecognizer?.stop()
    }

    /**
     * 长语音取消
     */
    protected fun cancel() {
        myRecognizer?.cancel()
    }

    /**
     * 打开浮窗
     */
    fun onBoard(bean:PrompterBean){
        if(!vip){
            addVip()
            return
        }
        // Without overlay permission, a dialog offers the system overlay settings for this package
        // and nothing opens now, so the user must choose again after granting permission.
        if (!FloatWindow.checkFloatPermission(mContext)) {
            val dialog= StartWindowDialog(mContext)
            dialog.show()
            dialog.findViewById<TextView>(R.id.tv_start)?.setOnClickListener {
                startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${requireActivity().packageName}")), 0)
                dialog.dismiss()
            }
            return
        }
        //开启权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val intent = Intent(context, FloatingService::class.java)
            // The script text and the activity's window size go to FloatingService as extras.
            intent.putExtra("content", bean.content)
            intent.putExtra("width", activity?.run {
                getWindowsWidth(this)
            })
            intent.putExtra("height", activity?.run {
                getWindowsHeight(this)
            })
            mContext.startService(intent)
        } else {
            ToastUtil.show("您的手机版本太低")
        }
    }

    /**
     * 打开展示面板
     */
    fun onPanel(type: Int, bean:PrompterBean) {
        if(!vip){
            addVip()
            return
        }
        val intent=Intent(mContext,BoardActivity::class.java)
        intent.putExtra("bean",bean)
        // Type 2 selects scroll mode and any other value selects AI mode. The bean goes in as an
        // extra, so PrompterBean must be Parcelable or Serializable.
        intent.putExtra("mode",if(type==2) BoardPanel.MODE_SCROLL else BoardPanel.MODE_AI)
        startActivity(intent)
    }
}
