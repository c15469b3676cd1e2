/*
 * Extension properties on any Activity that look up activity_format's views by id, calling
 * findViewById on every read.
 */
package kotlinx.android.synthetic.main.activity_format

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zj.magnifier.moremultiple.R

// Views of layout activity_format, as the synthetic-view compiler plugin exposed them
val Activity.rv_photo_album: RecyclerView get() = findViewById(R.id.rv_photo_album)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
/**
 * Same name as iv_back in the activity_search package, so importing both needs an alias.
 */
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
