/*
 * The view model saves a prompter text through the API, loads text from local .txt or .docx files
 * into localText, and runs a speech recognition chain. Video files can be uploaded to Qiniu, which
 * gives a url in videoUrl, or converted to MP3 and PCM with EpEditor, whose results are posted on
 * the "MP3" and "PCM" event bus channels. A resolved url is sent to Baidu as a recognition task,
 * and its id in waitingTask is polled by queryTaskInfo until recognizeText is set. The submitting
 * flag is raised when the Qiniu upload, the MP3 conversion or a Baidu request starts, and it is
 * cleared on a failure or a final task status.
 */
package com.welvovel.main.publish

import VideoHandle.EpEditor
import VideoHandle.OnEditorListener
import android.os.Environment
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.welvovel.base.BaseApp
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.bean.VIPInfoBean
import com.welvovel.base.ui.BaseViewModel
import com.welvovel.base.util.ToastUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.json.JSONObject

class PublishViewModel : BaseViewModel() {
    val createResult = MutableLiveData<Boolean>()
    /**
     * An empty id makes create() call createPrompter, and any other id calls updatePrompter; the
     * id goes into the body in both cases.
     */
    var id = ""

    fun create(title: String, content: String) {
        val tmap = HashMap<String, String>()
        tmap["id"] = id
        tmap["title"] = title
        tmap["content"] = content
        // For id "", title "A" and content "B" the body holds "id":"", "title":"A" and
        // "content":"B", in the HashMap's key order.
        val body = Gson().toJson(tmap).toRequestBody("application/json".toMediaTypeOrNull())
        if (id.isEmpty()) {
            // An error is swallowed, and createResult then keeps its old value.
            launch({
                createResult.value = RetrofitClient.apiService.createPrompter(body).apiData()
            }, { ex -> })
        } else {
            launch({
                createResult.value = RetrofitClient.apiService.updatePrompter(body).apiData()
            }, { ex -> })
        }


    }

    val localText = MutableLiveData<String>()

    //获取本地txt文件
    fun getFireContent(file: String): String {
        // readLine drops line breaks, so the lines are joined with nothing between them: "a\nb"
        // gives "ab".
        var temp = ""
        try {
            val urlFile = File(file)
            val isr = InputStreamReader(FileInputStream(urlFile), "UTF-8")
            // use closes the file also when reading throws.
            isr.use {
                var br = BufferedReader(isr)
                var line: String? = null
                while ((br.readLine().also { line = it }) != null) {
                    temp += line
                }
            }
            // If reading fails partway, localText is not set, but the part read so far is still
            // returned.
            localText.value = temp
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return temp
    }

    //获取本地word文件
    fun readDocx(path: String): String {
        var text = ""
        try {
            // The file and the document are closed again, also when reading fails.
            FileInputStream(path).use { stream ->
                XWPFDocument(stream).use { document -> text = XWPFWordExtractor(document).getText() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On a failed read this returns "" unless getText had already filled text.
            return text
        }
        // A separate try lets the extracted text still be returned when setting the LiveData
        // throws, as setValue does off the main thread.
        try {
            localText.value = text
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return text
    }


    val videoUrl = MutableLiveData<String>()
    /**
     * Each conversion replaces these files, and the callbacks read them only when they run.
     */
    var mPcmLocation: File? = null
    var mMp3Location: File? = null
    /**
     * This is set by getBaiduToken and required by queryTaskInfo.
     */
    var baiduToken = ""
    var qiniuUploadManager: UploadManager? = null//七牛上传管理器
    var qiniuOptions: UploadOptions? = null //七牛上传配置文件

    fun uploadQiNiu(path: String) {
        launch({
            submitting.value = true
            ToastUtil.show("该操作耗时较长，请耐心等待")
            val token = RetrofitClient.apiService.getQiNiuToken()
            val key = token.apiData()
            // The manager and options are created on the first upload and reused after that.
            if (qiniuUploadManager == null) {
                qiniuUploadManager = UploadManager();
                qiniuOptions =
                    UploadOptions(null, null, false, null, null);
            }
            // The stored name is the current time in milliseconds plus ".mp4".
            val covername = "${System.currentTimeMillis()}.mp4"
            // Here key is the upload token from getQiNiuToken, and the callback's own key
            // parameter shadows it.
            qiniuUploadManager!!.put(path, covername, key, object : UpCompletionHandler {
                override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                    Log.e(
                        "publish",
                        "key:" + key + " info: " + info + " resp: " + response
                    )
                    // A failed upload brings no reply, or one without a key: no url goes on and
                    // the busy flag is cleared.
                    if (response?.has("key") == true) {
                        // A successful upload leaves submitting set and publishes the CDN url
                        // built from the returned key.
                        videoUrl.value = "http://img.cdn.example/${response.get("key")}"
                    } else {
                        submitting.value = false
                    }
                }

            }, qiniuOptions)

        }, { ex ->
            submitting.value = false
        })
    }

    /**
     * submitting is raised here but is not cleared by this method; the outcome is posted on "MP3",
     * either as the new file's path or as "" on failure.
     */
    fun changeMp4toMp3(path: String) {
        submitting.value = true
        mMp3Location = File(
            BaseApp.instance.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            "${System.currentTimeMillis()}.mp3"
        );
        EpEditor.demuxer(path, mMp3Location?.absolutePath, EpEditor.Format.MP3, object :
            OnEditorListener {
            override fun onSuccess() {
                LiveEventBus.get<String>("MP3").post(mMp3Location?.absolutePath)
            }

            override fun onFailure() {
                LiveEventBus.get<String>("MP3").post("")
            }

            override fun onProgress(progress: Float) {
                Log.e("publish", "${progress}  1")
            }

        })
    }

    fun changeMp3ToPcm(path: String) {
        mPcmLocation = File(
            BaseApp.instance.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
            "${System.currentTimeMillis()}.pcm"
        );
        // This converts the input into headerless 16-bit little-endian PCM, mono, at 16000 Hz, and
        // -y overwrites the output file; the File is formatted through its toString path.
        val cmd = String.format(
            "-y -i %s -acodec pcm_s16le -f s16le -ac 1 -ar 16000 %s", path,
            mPcmLocation
        );
        EpEditor.execCmd(cmd, 0, object : OnEditorListener {
            override fun onSuccess() {
                // Failure posts "" on the same channel, so subscribers must treat an empty string
                // as an error.
                LiveEventBus.get<String>("PCM").post(mPcmLocation?.absolutePath)
            }

            override fun onFailure() {
                Log.e("publish", "fail")
                LiveEventBus.get<String>("PCM").post("")
            }

            override fun onProgress(progress: Float) {
                Log.e("publish", "${progress}")
            }

        })
    }

    val waitingTask = MutableLiveData<String>()
    val recognizeText = MutableLiveData<String>()
    /**
     * The token is fetched first, stored for later polling, and then used to create the task with
     * the fixed format, pid and rate.
     */
    fun getBaiduToken(url: String) {
        submitting.value = true
        launch({

            //获取baidu_token
            ToastUtil.show("正在解析，该操作耗时较长，请耐心等待 ${url}")
            val bdToken = RetrofitClient.apiService.getBaiDuToken()
            val body = bdToken.apiData()
            baiduToken = body.access_token
            //创建语音识别任务
            val tmap = HashMap<String, String>()
            tmap["speech_url"] = url
            tmap["format"] = "m4a"
            tmap["pid"] = "80001"
            tmap["rate"] = "16000"
            val task = RetrofitClient.apiService.createBaiduTask(
                body.access_token, Gson().toJson(tmap)
                    .toRequestBody("application/json".toMediaTypeOrNull())
            )
            // A missing task id ends the chain; otherwise, setting waitingTask starts the polling.
            if (task.task_id.isNullOrEmpty())
            {
                submitting.value = false
                ToastUtil.show("创建任务失败")
            } else waitingTask.value = task.task_id
        }, { ex ->
            Log.e("publish", ex.message.toString())
            submitting.value = false
        })
    }

    fun queryTaskInfo() {
        val taskid = waitingTask.value ?: ""
        // Without a pending task id or a token there is nothing to ask, so the busy flag is
        // cleared.
        if (taskid.isNullOrEmpty() || baiduToken.isEmpty()) {
            submitting.value = false
            return
        }
        launch({

            val tmap = HashMap<String, Array<String>>()
            // For the id "abc" the body is {"task_ids":["abc"]}.
            tmap["task_ids"] = arrayOf(taskid)
            val body = Gson().toJson(tmap)
                .toRequestBody("application/json".toMediaTypeOrNull())
            val query =
                RetrofitClient.apiService.queryBaiduTask(baiduToken, body)
            // Only the first task in the reply is checked, and only its first result string is
            // shown. A failed task ends the polling; any other status is asked again.
            if (query.tasks_info[0].task_status == "Success") {
                submitting.value = false
                query.tasks_info[0].task_result.result?.let {
                    if (it.size > 0) {
                        recognizeText.value = it[0]
                    }
                }
            } else if (query.tasks_info[0].task_status == "Failure") {
                submitting.value = false
            } else waitingTask.value = taskid

        }, { ex ->
            // A failed query or a reply without tasks ends the polling too.
            submitting.value = false
        })
    }


    /**
     * The resolved url is handed straight to getBaiduToken; errors here are swallowed and do not
     * touch submitting.
     */
    fun getVideoRealUrl(url: String) {
        launch({
            val s = RetrofitClient.apiService.getVidgeoRealUrl(url)
            val wx_url = s.apiData()
            getBaiduToken(wx_url)
        }, { ex ->
        })
    }

    var vipInfo = MutableLiveData<VIPInfoBean>()
    fun getVipInfo() {
        launch({
            // Errors are swallowed, and vipInfo then keeps its previous value.
            vipInfo.value = RetrofitClient.apiService.GetUserVipInfo().apiData()
        }, { ex ->
        })
    }
}
