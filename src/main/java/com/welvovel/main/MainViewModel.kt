/*
 * Backs the main screen: it loads, creates, updates and deletes prompter items through
 * RetrofitClient, fetches VIP, ad-switch and version info, and imports text from a plain text or
 * .docx file into localText. Speech recognition runs in two steps that share state. getBaiduToken
 * stores a token in baiduToken and posts the new task id to waitingTask, and queryTaskInfo reads
 * both to poll the task until it ends. Audio is converted with EpEditor, and each result goes out
 * on a LiveEventBus key: the output path on success, or an empty string on failure.
 */
package com.welvovel.main

import VideoHandle.EpEditor
import VideoHandle.OnEditorListener
import android.os.Environment
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.welvovel.base.BaseApp
import com.welvovel.base.api.RetrofitClient
import com.welvovel.base.bean.PrompterBean
import com.welvovel.base.bean.UpDateBean
import com.welvovel.base.bean.VIPInfoBean
import com.welvovel.base.store.SettingsStore
import com.welvovel.base.ui.BaseViewModel
import com.welvovel.base.util.ToastUtil
import com.jeremyliao.liveeventbus.LiveEventBus
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel.XWPFDocument

class MainViewModel : BaseViewModel() {
    /**
     * Starts as an empty ArrayList. delete edits whatever list is held here in place, then assigns
     * it again.
     */
    val dataList = MutableLiveData<List<PrompterBean>>(ArrayList())
    val showRefresh = MutableLiveData<Boolean>()
    var vipInfo = MutableLiveData<VIPInfoBean>()
    val createResult = MutableLiveData<Boolean>()
    val waitingTask = MutableLiveData<String>()
    val videoUrl = MutableLiveData<String>()
    val recognizeText = MutableLiveData<String>()
    val localText = MutableLiveData<String>()
    var editPcPass = MutableLiveData<String>()
    var versionInfo = MutableLiveData<UpDateBean>()
    /**
     * An empty value makes create call createPrompter. A non-empty value makes it call
     * updatePrompter, and the value is sent as the item's id.
     */
    var id: String = ""
    /**
     * Set only by getBaiduToken. While it is empty, queryTaskInfo stops at once.
     */
    var baiduToken: String = ""

    var mPcmLocation: File? = null

    var mMp3Location: File? = null

    /**
     * showRefresh is cleared on both success and failure, so the refresh indicator stops either
     * way.
     */
    fun getList() {
        launch({
            val response = RetrofitClient.apiService.getPrompterList().apiData()
            dataList.value = response
            showRefresh.value = false
        }, {
            showRefresh.value = false
        })
    }


    /**
     * position indexes the current dataList.value. The request body is JSON of the form {"id":
     * <item id>}. The local list changes only after the server call succeeds, and a failure is
     * ignored without a message.
     */
    fun delete(position: Int) {
        val prompterBean = dataList.value!![position]
        val params = HashMap<String, Any>()
        params["id"] = prompterBean.id
        val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
        val body =
            RequestBody.create(
                mediaType,
                Gson().toJson(params)
            )
        launch({
            RetrofitClient.apiService.deletePrompter(body).apiData()
            toastStr.value = "删除成功"
            (dataList.value!! as MutableList<PrompterBean>).remove(prompterBean)
            // Assigning the same list instance again is what notifies observers, because removing
            // from the list alone does not.
            dataList.value = dataList.value
        }, {
        })
    }

    fun getVipInfo() {
        launch({
            vipInfo.value = RetrofitClient.apiService.GetUserVipInfo().apiData()
        }, {
        })
    }

    fun getAdInfo() {
        launch({
            val response = RetrofitClient.apiService.GetAdSwitch().apiData()
            // The switch is kept in SettingsStore rather than in LiveData.
            SettingsStore.showAd = response
        }, {
        })
    }

    /**
     * submitting is set before any request, so the busy state covers fetching the token as well as
     * creating the task. The task body carries the speech URL, format m4a and a rate of 16000,
     * plus a fixed pid.
     */
    fun getBaiduToken(url: String) {
        submitting.value = true
        launch({
            ToastUtil.show("正在解析，该操作耗时较长，请耐心等待 $url")
            val tokenBean = RetrofitClient.apiService.getBaiDuToken().apiData()
            baiduToken = tokenBean.access_token
            val params = HashMap<String, Any>()
            params["speech_url"] = url
            params["format"] = "m4a"
            params["pid"] = "80001"
            params["rate"] = "16000"  //采样率

            val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
            val body =
                RequestBody.create(
                    mediaType,
                    Gson().toJson(params)
                )
            val createBean =
                RetrofitClient.apiService.createBaiduTask(tokenBean.access_token, body)
            // On success, submitting stays true. It is cleared only when queryTaskInfo sees a
            // "Success" or "Failure" status, fails, or its guard fails.
            if (createBean.task_id.isNullOrEmpty()) {
                submitting.value = false
                ToastUtil.show("创建任务失败")
            } else {
                // This value is what queryTaskInfo reads as the task to poll.
                waitingTask.value = createBean.task_id
            }
        }, {
            Log.e("publish", it.message.toString())
            submitting.value = false
        })
    }

    /**
     * The body is {"task_ids": [taskId]}, and only the first entry of tasks_info is examined. For
     * example, the status "Running" falls through to the last branch and the task id is posted
     * again.
     */
    fun queryTaskInfo() {
        val taskId = waitingTask.value
        if (taskId.isNullOrEmpty() || baiduToken.isEmpty()) {
            submitting.value = false
            return
        }
        launch({
            val params = HashMap<String, Any>()
            params["task_ids"] = arrayOf(taskId)

            val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
            val body =
                RequestBody.create(
                    mediaType,
                    Gson().toJson(params)
                )
            val queryBean = RetrofitClient.apiService.queryBaiduTask(baiduToken, body)
            if (queryBean.tasks_info[0].task_status == "Success") {
                submitting.value = false
                val result = queryBean.tasks_info[0].task_result.result
                // Only the first recognized string is published. An empty or missing result list
                // leaves recognizeText as it was, even though submitting has already been cleared.
                if (!result.isNullOrEmpty() && result.size > 0) {
                    recognizeText.value = result[0]
                }
            } else if (queryBean.tasks_info[0].task_status == "Failure") {
                // a failed task is not polled again
                submitting.value = false
            }else{
                // re-post the task id so the observer polls again
                waitingTask.value = taskId
            }
        }, {
            // A failed query, or a reply without task entries or result, ends the polling.
            submitting.value = false
        })
    }

    /**
     * The call passes 1, and response.data is posted without going through apiData. No error
     * handler is given.
     */
    fun editPcPassWord() {
        launch({
            val response = RetrofitClient.apiService.EditWordInComputer(1)
            editPcPass.value = response.data
            Log.e("fhxx", response.toString())
        })
    }

    /**
     * One JSON body (id, title, content) serves both branches, and the result is posted as a
     * Boolean to createResult. Failures are dropped silently.
     */
    fun create(title: String, content: String) {
        val params = HashMap<String, Any>()
        params["id"] = id
        params["title"] = title
        params["content"] = content
        val mediaType: MediaType? = "application/json".toMediaTypeOrNull()
        val body =
            RequestBody.create(mediaType, Gson().toJson(params))
        if (id.isEmpty()) {
            launch({
                createResult.value =
                    RetrofitClient.apiService.createPrompter(body).apiData()
            }, {
            })
        } else {
            launch({
                createResult.value =
                    RetrofitClient.apiService.updatePrompter(body).apiData()
            }, {
            })
        }
    }


    /**
     * Reads the file as UTF-8, line by line. readLine strips line breaks, so the lines are joined
     * directly: "a\nb" becomes "ab". If reading throws, the text read so far is returned ("" if
     * the file could not be opened) and localText is not set.
     */
    fun getFireContent(file: String): String {
        var content: String = ""
        try {
            val source = File(file)
            val read = InputStreamReader(FileInputStream(source), "UTF-8")
            // use closes the file also when reading throws.
            read.use {
                val bufferedReader = BufferedReader(read)
                var lineTxt: String? = ""
                while ((bufferedReader.readLine()).also { lineTxt = it } != null) {
                    content += lineTxt
                }
            }
            // LiveData.setValue must run on the main thread, so this method has to be called
            // there.
            localText.value = content
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return content
    }

    /**
     * XWPFWordExtractor returns the text of the whole document. If opening or parsing fails, "" is
     * returned and localText is left untouched.
     */
    fun readDocx(path: String): String {
        var text: String = ""
        try {
            // The file and the document are closed again, also when reading fails.
            FileInputStream(path).use { fs ->
                XWPFDocument(fs).use { document ->
                    val extractor = XWPFWordExtractor(document)
                    text = extractor.text
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return text
        }
        // Posting is guarded on its own, so the extracted text is still returned even if setting
        // localText throws.
        try {
            localText.value = text
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return text
    }

    /**
     * The output is named by the current time in milliseconds and placed in the app's external
     * Documents directory. submitting is set here but not cleared; this method only posts the
     * outcome on "HomeMP3".
     */
    fun changeMp4toMp3(path: String) {
        submitting.value = true
        val parent: File? =
            BaseApp.instance.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
        mMp3Location = File(parent, System.currentTimeMillis().toString() + ".mp3")
        EpEditor.demuxer(
            path,
            mMp3Location?.absolutePath,
            EpEditor.Format.MP3,
            object : OnEditorListener {
                override fun onSuccess() {
                    // The path is read from the field when the callback runs.
                    LiveEventBus.get<Any>("HomeMP3").post(mMp3Location?.absolutePath)
                }

                override fun onFailure() {
                    LiveEventBus.get<Any>("HomeMP3").post("")
                }

                override fun onProgress(progress: Float) {
                    Log.e("publish", "" + progress + "  1")
                }
            })
    }

    /**
     * The command overwrites any existing output (-y) and writes raw 16-bit little-endian PCM,
     * mono, at 16000 Hz. mPcmLocation is inserted through its toString, which is the file's path.
     */
    fun changeMp3ToPcm(path: String) {
        val parent: File? =
            BaseApp.instance.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)

        mPcmLocation = File(parent, System.currentTimeMillis().toString() + ".pcm")
        val cmd = String.format(
            "-y -i %s -acodec pcm_s16le -f s16le -ac 1 -ar 16000 %s",
            path,
            mPcmLocation
        )

        EpEditor.execCmd(cmd, 0, object : OnEditorListener {
            override fun onSuccess() {
                LiveEventBus.get<Any>("HomePCM").post(mPcmLocation?.absolutePath)
            }

            override fun onFailure() {
                Log.e("publish", "fail")
                LiveEventBus.get<Any>("HomePCM").post("")
            }

            override fun onProgress(progress: Float) {
                Log.e("publish", "" + progress)
            }
        })
    }

    /**
     * No error handler is given, so versionInfo is left unchanged when the call fails.
     */
    fun checkUpdate() {
        launch({
            versionInfo.value = RetrofitClient.apiService.GetAppVersion().apiData()
        })
    }

}
