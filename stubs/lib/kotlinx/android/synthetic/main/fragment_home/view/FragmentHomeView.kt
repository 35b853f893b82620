// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for
// fragment_home (the plugin no longer runs): one per view that HomeFragment uses.
package kotlinx.android.synthetic.main.fragment_home.view

import android.view.View
import android.widget.Chronometer
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.welvovel.main.R

val View.ll_dnbj: LinearLayout get() = findViewById(R.id.ll_dnbj)
val View.ll_sptq: LinearLayout get() = findViewById(R.id.ll_sptq)
val View.ll_wddr: LinearLayout get() = findViewById(R.id.ll_wddr)
val View.ll_yydr: LinearLayout get() = findViewById(R.id.ll_yydr)
val View.ll_ly: LinearLayout get() = findViewById(R.id.ll_ly)
val View.chronometer: Chronometer get() = findViewById(R.id.chronometer)
val View.image_start_voice: ImageView get() = findViewById(R.id.image_start_voice)
val View.tv_ly_status: TextView get() = findViewById(R.id.tv_ly_status)
val View.tv_clear: TextView get() = findViewById(R.id.tv_clear)
val View.et_home_content: EditText get() = findViewById(R.id.et_home_content)
val View.tv_save: TextView get() = findViewById(R.id.tv_save)
val View.tv_start_shoot: TextView get() = findViewById(R.id.tv_start_shoot)
val View.nestScrollView: NestedScrollView get() = findViewById(R.id.nestScrollView)
