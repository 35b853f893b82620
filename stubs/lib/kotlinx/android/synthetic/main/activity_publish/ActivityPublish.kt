// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for
// activity_publish (the plugin no longer runs): one per view that PublishActivity uses.
package kotlinx.android.synthetic.main.activity_publish

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.welvovel.main.R

val Activity.et_title: EditText get() = findViewById(R.id.et_title)
val Activity.et_content: EditText get() = findViewById(R.id.et_content)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_title_count: TextView get() = findViewById(R.id.tv_title_count)
val Activity.tv_content_count: TextView get() = findViewById(R.id.tv_content_count)
val Activity.tv_complete: TextView get() = findViewById(R.id.tv_complete)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.tv_doc: TextView get() = findViewById(R.id.tv_doc)
val Activity.tv_voice: TextView get() = findViewById(R.id.tv_voice)
val Activity.tv_video: TextView get() = findViewById(R.id.tv_video)
val Activity.tv_link: TextView get() = findViewById(R.id.tv_link)
