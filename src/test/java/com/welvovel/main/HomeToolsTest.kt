/*
 * Exercises the home screen's import and shooting tools against StubServer: a user is signed in,
 * optionally made VIP, and MainActivity or PublishActivity is driven through its buttons. Document
 * and video imports go through pick, which answers the activity's ACTION_GET_CONTENT request with
 * a content URI whose bytes Robolectric's content resolver serves. Speech reaches the editors only
 * through MyRecognizer.hear. Each voice or video test therefore waits until a recognition is
 * listening, then feeds words and idles. Server work is waited for with idleUntil, because its
 * replies arrive in real time rather than on the looper's simulated clock.
 */
package com.welvovel.main

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer
import com.welvovel.main.board.BoardActivity
import com.welvovel.main.board.BoardPanel
import com.welvovel.main.service.FloatingService
import com.welvovel.main.vip.VipActivity
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import stubserver.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

/** Home's tools: document, video and voice import, PC edit, the VIP gate and the shoot dialog. */
class HomeToolsTest : PhoneTest() {

    private fun home(vip: Boolean): MainActivity {
        // A unique name on each call keeps each test's user, and that user's saved scripts, apart
        // on the server.
        val user = signIn("home-" + System.nanoTime())
        // VIP is set on the server before MainActivity starts, so the home fragment's first fetch
        // already sees it.
        if (vip) StubServer.makeVip(user.info.id)
        val main = launch(MainActivity::class.java)
        // HomeFragment is the primary fragment inside the nav host; its vip flag comes from the
        // server reply, which is awaited before returning.
        val fragment = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as HomeFragment
        idleUntil("the VIP info") { fragment.vip == vip }
        return main
    }

    /** The system picker returns a document of this name and content. */
    private fun pick(activity: Activity, name: String, bytes: ByteArray) {
        // The name ends the URI; the .txt, .docx and .png cases below differ only in it and in the
        // bytes.
        val uri = Uri.parse("content://com.android.providers.downloads.documents/document/$name")
        shadowOf(app.contentResolver).registerInputStream(uri, bytes.inputStream())
        // Takes the app's next pending request, checks that it is a get-content picker, and
        // returns RESULT_OK with the URI as data, as the picker would.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun MainActivity.editor() = findViewById<EditText>(R.id.et_home_content)

    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun importsTextAndWordDocuments() {
        val main = home(vip = false)
        // The lines of a text file are joined without the newline.
        main.tap(R.id.ll_wddr)
        pick(main, "notes.txt", "第一行\n第二行".toByteArray())
        assertEquals("第一行第二行", main.editor().text.toString())

        // A one-paragraph Word document built in memory with Apache POI; its text is appended to
        // what is already there and compared trimmed.
        val docx = ByteArrayOutputStream().also { out ->
            XWPFDocument().use { it.createParagraph().createRun().setText("来自Word"); it.write(out) }
        }
        main.tap(R.id.ll_wddr)
        pick(main, "speech.docx", docx.toByteArray())
        assertEquals("第一行第二行来自Word", main.editor().text.toString().trim())

        main.tap(R.id.ll_wddr)
        // Any other extension is refused with a toast, whatever the bytes.
        pick(main, "photo.png", byteArrayOf(1, 2, 3))
        assertEquals("只能读取txt或word文档哦", lastToast())
    }

    @Test
    fun vipToolsAskOthersToSubscribe() {
        val main = home(vip = false)
        // For a non-VIP user the PC edit tool opens a dialog whose enter button reads 立即开通 and
        // opens VipActivity.
        main.tap(R.id.ll_dnbj)
        idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_enter).apply {
            assertEquals("立即开通", text)
            performClick()
        }
        assertNotNull(launchStarted(VipActivity::class.java))
    }

    /** A one-second MP4 with a test tone, made by ffmpeg. */
    private fun video(): ByteArray {
        // Needs ffmpeg on the machine's path, and a nonzero exit fails the test; the clip is a 440
        // Hz tone over a 64×64 black picture, cut to the shorter stream.
        val video = File.createTempFile("clip", ".mp4")
        val ffmpeg = ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
            "-f", "lavfi", "-i", "color=c=black:s=64x64:d=1", "-shortest", video.path).start()
        assertEquals(0, ffmpeg.waitFor())
        return video.readBytes()
    }

    /** Waits for the video's sound to reach the recognizer, which then "hears" words; returns its audio file. */
    private fun recognizeVideo(words: String): File {
        // Polls hear until a recognition is listening; the video's sound reaches it as a file
        // whose path is the infile entry.
        var heard: List<Map<String, Any>> = emptyList()
        idleUntil("speech recognition of the video's sound") {
            heard = MyRecognizer.hear(words)
            heard.isNotEmpty()
        }
        // single() requires exactly one listening recognition.
        return File(heard.single()["infile"] as String)
    }

    @Test
    fun importsSpeechFromAVideo() {
        val main = home(vip = true)
        main.editor().setText("开头。")
        main.tap(R.id.ll_sptq)
        pick(main, "clip.mp4", video())

        val pcm = recognizeVideo("视频里的话")
        // The extracted sound must be a .pcm file of more than 16000 bytes, not an empty one.
        assertTrue(pcm.name.endsWith(".pcm") && pcm.length() > 16000)
        // Recognized words are appended after the existing text.
        idleUntil("the text") { main.editor().text.toString() == "开头。视频里的话" }
    }

    @Test
    fun voiceInputWritesWhatIsHeard() {
        val main = home(vip = true)
        // Voice import shows the recording bar; its start button switches the status to 停止录音, and
        // once idle a toast says the engine is ready.
        main.tap(R.id.ll_yydr)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_ly).visibility)
        main.tap(R.id.image_start_voice)
        assertEquals("停止录音", main.findViewById<TextView>(R.id.tv_ly_status).text)
        idle()
        assertEquals("AI引擎已就绪，您可以说话了！", lastToast())

        // The one listening recognition was started with long speech on and volume callbacks off.
        assertEquals(mapOf("enable.long.speech" to true, "accept-audio-volume" to false), MyRecognizer.hear("你好").single())
        idle()
        // Successive results are appended, so 你好 followed by 世界 gives 你好世界.
        MyRecognizer.hear("世界")
        idle()
        assertEquals("你好世界", main.editor().text.toString())

        // A second tap stops recording: the bar hides and no recognition listens any more.
        main.tap(R.id.image_start_voice)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_ly).visibility)
        assertEquals(emptyList<Any>(), MyRecognizer.hear("没人听"))
    }

    @Test
    fun publishOffersTheSameImports() {
        // The same three imports on PublishActivity for a VIP user, each appending to the content
        // field.
        StubServer.makeVip(signIn("publish-importer").info.id)
        val publish = launch(com.welvovel.main.publish.PublishActivity::class.java)
        idleUntil("the VIP info") { publish.vip }
        val content = publish.findViewById<EditText>(R.id.et_content)
        publish.findViewById<View>(R.id.tv_doc).performClick()
        pick(publish, "draft.txt", "稿子".toByteArray())
        assertEquals("稿子", content.text.toString())

        publish.findViewById<View>(R.id.tv_video).performClick()
        pick(publish, "clip.mp4", video())
        recognizeVideo("和视频")
        idleUntil("the video's text") { content.text.toString() == "稿子和视频" }

        publish.findViewById<View>(R.id.tv_voice).performClick()
        MyRecognizer.hear("和语音")
        idle()
        assertEquals("稿子和视频和语音", content.text.toString())
        // Voice toggles here too, and the second tap stops it with the toast 已停止.
        publish.findViewById<View>(R.id.tv_voice).performClick()
        assertEquals("已停止", lastToast())
    }

    @Test
    fun pcEditShowsThePasswordAndCopiesTheAddress() {
        val main = home(vip = true)
        // The password shown must equal the one the server holds for the signed-in user.
        val password = StubServer.user(com.welvovel.base.AppConfig.userInfo!!.info.id)!!.pcPassword
        main.tap(R.id.ll_dnbj)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(password, dialog.findViewById<TextView>(R.id.tv_password).text.toString())
        // Copy puts the URL label's text on the clipboard and toasts success.
        dialog.findViewById<TextView>(R.id.tv_copy).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(dialog.findViewById<TextView>(R.id.tv_url).text, clip.getItemAt(0).text)
        assertEquals("复制成功", lastToast())
    }

    @Test
    fun startShootingSavesAndOpensTheChosenBoard() {
        ShadowSettings.setCanDrawOverlays(true)
        val main = home(vip = true)
        // Each dialog choice maps to its expected result: float starts FloatingService, the others
        // open BoardActivity with that mode.
        val expected = mapOf(R.id.ll_xf to "float", R.id.ll_ai to BoardPanel.MODE_AI, R.id.ll_qp to BoardPanel.MODE_SCROLL)
        for ((choice, mode) in expected) {
            main.editor().setText("开拍的台词")
            main.tap(R.id.tv_start_shoot)
            // Polled rather than assumed, because until the new dialog shows, the latest dialog
            // may still be an earlier one.
            idleUntil("the shoot dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_qp) != null && ShadowDialog.getLatestDialog().isShowing }
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(choice).performClick()
            dialog.findViewById<View>(R.id.tv_sure).performClick()
            idle()
            if (mode == "float") {
                // Started services are drained until FloatingService's intent, which must carry
                // the text and a positive width.
                val service = generateSequence { shadowOf(app).nextStartedService }
                    .first { it.component!!.className == FloatingService::class.java.name }
                assertEquals("开拍的台词", service.getStringExtra("content"))
                assertTrue(service.getIntExtra("width", 0) > 0)
            } else {
                val board = launchStarted(BoardActivity::class.java)
                assertEquals(mode, board.intent.getIntExtra("mode", 0))
            }
        }
        // Every start saves the text first, so three shoots leave three scripts on the server.
        assertEquals(3, StubServer.userPrompters(com.welvovel.base.AppConfig.userInfo!!.info.id).size)
    }
}
