/*
 * Extension properties on any Activity that look up activity_search's views by id. Nothing is
 * cached: each read runs findViewById again. They resolve only in an activity that shows this
 * layout.
 */
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zj.magnifier.moremultiple.R

// The views of layout activity_search as the Kotlin Android Extensions plugin exposed them.

val Activity.sry_content: SmartRefreshLayout get() = findViewById(R.id.sry_content)
/**
 * The three LinearLayout containers of this layout.
 */
val Activity.ly_search: LinearLayout get() = findViewById(R.id.ly_search)
val Activity.ly_buttom_action: LinearLayout get() = findViewById(R.id.ly_buttom_action)
val Activity.ly_top_file: LinearLayout get() = findViewById(R.id.ly_top_file)
/**
 * Shares its name with iv_back in the activity_format package, so importing both by name in one
 * file would clash.
 */
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
/**
 * tv_cancle and tv_cancel are two different ids, each bound to its own view.
 */
val Activity.tv_cancle: TextView get() = findViewById(R.id.tv_cancle)
val Activity.tv_cancel: TextView get() = findViewById(R.id.tv_cancel)
val Activity.tv_all_selector: TextView get() = findViewById(R.id.tv_all_selector)
val Activity.tv_share: TextView get() = findViewById(R.id.tv_share)
val Activity.tv_delete: TextView get() = findViewById(R.id.tv_delete)
val Activity.tv_rename: TextView get() = findViewById(R.id.tv_rename)
val Activity.et_search_content: EditText get() = findViewById(R.id.et_search_content)
val Activity.rv_document: RecyclerView get() = findViewById(R.id.rv_document)
