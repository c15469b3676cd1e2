/*
 * Shows the device's media-store images whose paths end in jpg, png, jpeg or bmp and still exist
 * on disk, lets the user tick them in a grid, then copies the ticked files to new files and
 * returns a path as the activity result. The photos list is filled by loadPhotos, handed to the
 * adapter, read by the click handler and walked by copySelectedPhotos. selectedCount is kept in
 * step with the items' isSelected flags, and the copy step relies on it to decide when to finish.
 */
package com.altetor.mjsnxbsd.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.ToastUtils
import app.core.helper.FileUtils as FileHelper
import app.permission.util.BannerHelper
import com.gyf.immersionbar.ImmersionBar
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Locale

class PhotoSelectActivity : BaseActivity() {
    private val photos: MutableList<PhotoItem> = mutableListOf()
    private val photoAdapter by lazy { PhotoAdapter(this) }
    private var selectedCount = 0
    /**
     * Overwritten with 1 in initCore before any click can happen, so only one image can be picked.
     */
    private var maxCount = 20
    private var selectedPaths: MutableList<String> = mutableListOf()

    override fun initView() {
        val adContainer = findViewById<FrameLayout>(R.id.fl_a_container)
        BannerHelper.show(this, adContainer)
    }

    override fun initCore(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        maxCount = 1
        ImmersiveHelper.applyTitleBar(
            this,
            findViewById(R.id.ly_top_title)
        )
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        loadPhotos(this)
        //图册
        photoAdapter.setOnItemChildClickListener { _, view, pos ->
            if (view.id == R.id.iv_language_check) {
                // At the limit only unticked items are refused, so the picked item can still be
                // cleared. With maxCount 1 and one pick, tapping another shows the toast; tapping
                // the picked one drops the count to 0.
                if (selectedCount == maxCount && !photos[pos].isSelected) {
                    ToastUtils.showLong("最多支持选择${maxCount}张")
                } else {
                    photoAdapter.toggleSelected(pos)
                    // Read after toggleSelected, so this is the new state. It relies on the
                    // adapter holding this same photos list.
                    if (photos[pos].isSelected) {
                        selectedCount += 1
                    } else {
                        selectedCount -= 1
                    }
                }
                val tvSelectorNumber: TextView = findViewById(R.id.tv_selector_number)
                tvSelectorNumber.text = "已选择图片${selectedCount}张"
            }

        }

        //下一步  复制文件 返回图片路径
        val nextStep = findViewById<TextView>(R.id.tv_next_step)
        ClickDelegate.bind(nextStep) {
            // The copy runs only inside the callback given to BannerHelper.confirm, so when it
            // runs depends on that helper.
            BannerHelper.confirm(this,{
                if (selectedCount > 0) {
                    copySelectedPhotos()
                } else {
                    ToastUtils.showLong("请选择图片")
                }
            })
        }
    }

    @SuppressLint("SuspiciousIndentation")
    private fun copySelectedPhotos() {
        // Cleared on each run, so copies from an earlier tap are not counted.
        selectedPaths = mutableListOf()
        for (i in photos.indices) {
            val photoItem = photos[i]
            if (photoItem.isSelected) {
                val imagePath = photoItem.path
                if (!imagePath.isNullOrEmpty() && File(imagePath).exists()) {
                    // Each copy is named from the current time in milliseconds.
                    val targetFile = FileHelper.createFile(this, "${System.currentTimeMillis()}.jpg")
                    copyFile(imagePath, targetFile.absolutePath)
                    selectedPaths.add(targetFile.absolutePath)
                    // Only the path of the last copied file is returned. Items with an empty or
                    // missing path are skipped and not counted, so the result is sent only when
                    // every ticked file was copied.
                    if (selectedPaths.size == selectedCount) {
                        //完成 退出界面
                        returnResult(targetFile.absolutePath)
                    }
                }
            }

        }

    }

    /**
     * Returns 0 after a full copy and -1 if any exception is thrown.
     */
    private fun copyFile(src: String, dst: String): Int {
        return try {
            val inputStream: InputStream = FileInputStream(src)
            val outputStream: OutputStream = FileOutputStream(dst)
            val buf = ByteArray(1024)
            var len: Int
            // Reads 1024 bytes at a time until read reports no more data.
            while (inputStream.read(buf).also { len = it } > 0) {
                outputStream.write(buf, 0, len)
            }
            inputStream.close()
            outputStream.close()
            0
        } catch (ex: Exception) {
            -1
        }
    }

    private fun returnResult(outFile: String) {
        val intent = Intent()
        intent.putExtra("photos", outFile)
        // The caller gets result code 701 and the copied path under the "photos" extra.
        setResult(701, intent)
        finish()
    }

    private fun loadPhotos(context: Context) {
        photos.clear()
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        var photoPath: String
        var strExtensionName: String
        //查询sdcard上的图片
        val cursor: Cursor? = context.contentResolver.query(imageUri, null, null, null, null)
        // With no cursor or no rows, the method returns early only below ICE_CREAM_SANDWICH.
        // Otherwise it falls through and attaches the adapter with an empty list.
        if (cursor == null || cursor.count <= 0) {
            try {
                val nSDKVer: Int = Build.VERSION.SDK.toInt()
                //Android 4.0
                if (nSDKVer < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor?.close()
                    return
                }
            } catch (ignored: Exception) {

            }
        } else {
            while (cursor!!.moveToNext()) {
                //获取图片的路径
                photoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // The extension is the text after the last dot. For "/x/a.JPG" it is "JPG", which
                // becomes "jpg" below. A path with no dot yields the whole path, which then fails
                // the check.
                strExtensionName = photoPath.substring(photoPath.lastIndexOf(".") + 1, photoPath.length)
                strExtensionName = strExtensionName.lowercase(Locale.getDefault())
                if ((strExtensionName == "jpg" || strExtensionName == "png" || strExtensionName == "jpeg" || strExtensionName == "bmp") && File(photoPath).exists()) {
                    val photoEntity = PhotoItem()
                    photoEntity.path = photoPath
                    photos.add(photoEntity)
                }
            }
            try {
                // The cursor is closed here only below ICE_CREAM_SANDWICH.
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor.close()
                }
            } catch (ignored: Exception) {
            }
        }
        // The adapter is attached only after the list has been filled, so it gets the full list.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = photoAdapter
        photoAdapter.setNewData(photos)
    }

    override fun getLayoutId(): Int {
        return R.layout.ah_photo_select_zio
    }

}
