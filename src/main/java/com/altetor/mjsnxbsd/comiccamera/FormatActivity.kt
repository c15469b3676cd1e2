/*
 * Lists image files from the device's media store and opens a tapped one for format conversion.
 * Once the storage-permission request's callback runs, loadPhotos fills the shared photos list
 * with existing jpg, jpeg, png and bmp files and hands it to the adapter. A tap, routed through
 * BannerHelper.bindClick, makes startConvert send that item's path, format and name to
 * FormatConvertActivity, then close this screen.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import app.core.helper.DateUtils
import app.permission.util.BannerHelper
import com.lantetor.nausjiz.Photo
import com.ui.adapter.FileInfoAdapter
import com.app.userprofile.PhotoItem
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R
import java.io.File
import kotlinx.android.synthetic.main.activity_format.*

class FormatActivity : BaseActivity() {

    // Filled only by loadPhotos and read by position in startConvert; the same list is passed to
    // the adapter, so list rows and indexes line up.
    var photos: MutableList<PhotoItem> = ArrayList();
    private val adapter: FileInfoAdapter by lazy {
        FileInfoAdapter(this);
    };
    override fun getLayoutId(): Int {
        return R.layout.activity_format;
    }

    override fun initData() {

    }

    override fun onPause() {
        super.onPause()
        // Writes the "isFirst" preference as true on every pause.
        PrefsUtil.put("isFirst",true);
    }

    override fun initCore(savedInstanceState: Bundle?) {
        // Writes the "isFirst1" preference as true each time the screen is set up.
        PrefsUtil.put("isFirst1",true);
        rv_photo_album.setBackgroundColor(resources.getColor(R.color.white))
        val ly_top_title=findViewById<View>(R.id.ly_top_title)
        ImmersiveHelper.setImmersive(this,ly_top_title)
        tv_title.text = "格式转换"
        iv_back.setOnClickListener {
            finish()
        }
        rv_photo_album.layoutManager = LinearLayoutManager(this)
        // The photo list is loaded only inside this callback, so nothing is listed until it runs.
        BannerHelper.requestPermission(this, BannerHelper.storagePermissions(), 0) {
            loadPhotos(this)
        }
        // The tapped position indexes photos directly, and the conversion starts only from inside
        // bindClick's callback.
        adapter.setOnItemClickListener { adapter, view, position ->
            BannerHelper.bindClick(this) {
                startConvert(position);
            }
        }
        val fl_container=findViewById<FrameLayout>(R.id.fl_container);
        BannerHelper.showAd(this,fl_container);
    }
    private fun startConvert(position:Int){
        val allImages=ArrayList<String>();
        // The conversion receives a one-element list holding just the tapped file's path.
        allImages.add(photos[position].path!!);
        var timeInMillis= System.currentTimeMillis();
        // One timestamp feeds both the "格式转换"-prefixed name and the final constructor argument, so
        // both carry the same time.
        var entity= Photo(allImages,"格式转换","格式转换"+DateUtils.formatTime(timeInMillis),"",0,timeInMillis);
        val intent = Intent(this, FormatConvertActivity::class.java)
        intent.putExtra("photos", entity)
        intent.putExtra("format", photos[position].format)
        intent.putExtra("name", photos[position].name)
        startActivity(intent)
        // Finishing after the launch removes this list from the back stack.
        finish();
    }
    fun loadPhotos(context: Context) {
        // Clearing first means calling this again replaces the list rather than appending
        // duplicates.
        photos.clear()
        val imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cr = context.contentResolver
        // With no projection, selection or sort order, the query asks for every column of every
        // external image row.
        val cursor = cr.query(
            imgUri, null,
            null, null, null
        )
        // The cursor is only closed explicitly on platform versions below 14
        if (cursor == null || cursor.count <= 0) {
            try {
                if (Build.VERSION.SDK.toInt() < 14) {
                    cursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        // A null cursor skips the loop, leaving photos empty.
        while (cursor != null && cursor.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            // The extension is everything after the last dot in the full path, lowercased, so
            // "IMG_1.JPG" gives "jpg"; only jpg, jpeg, png and bmp rows are kept.
            val format = path.substring(
                path.lastIndexOf(".") + 1, path.length
            )
            val lowerFormat = format.toLowerCase()
            if (lowerFormat != "jpg" && lowerFormat != "png" && lowerFormat != "jpeg" && lowerFormat != "bmp") {
                continue
            }
            val file = File(path)
            // Rows whose file is no longer on disk are dropped.
            if (file.exists()) {
                val info = PhotoItem()
                info.path = path
                info.name = file.name
                // This format comes from the file name, keeping its case and everything after the
                // last dot ("a.tar.png" gives "png"), or empty when there is no dot.
                info.format = if (file.name.lastIndexOf(".") != -1) {
                    file.name.substring(
                        file.name.lastIndexOf(".") + 1, file.name.length
                    )
                } else {
                    ""
                }
                photos.add(info)
            }
        }
        try {
            if (Build.VERSION.SDK.toInt() < 14) {
                cursor?.close()
            }
        } catch (e: Exception) {
        }
        // The adapter is attached only after loading, so the list stays empty until then.
        rv_photo_album.adapter = adapter
        adapter.setList(photos);
    }
}
