/*
 * Lets the user pick images from the device gallery and returns copies of them to the calling
 * screen. `preInit` reads the launch extras to set the selection limit and mode, then asks for
 * permissions. `loadAlbum` fills `photoItems`, which the adapter shows. Taps change the chosen
 * flags and `selectedCount`. "Next" copies each chosen file with a progress dialog and ends with a
 * `Photo` result.
 */
package com.dormevo.scan.allround.result

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ui.adapter.ImageChooseAdapter
import com.app.userprofile.PhotoItem
import com.lantetor.nausjiz.Photo
import com.altetor.mjsnxbsd.base.BaseActivity
import com.eldenex.dialog.ScanProgressDialog
import com.zj.magnifier.moremultiple.R
import app.permission.util.BannerHelper
import app.core.helper.FileUtils
import app.core.helper.ClickDelegate
import app.core.helper.DateUtils
import app.core.helper.ImmersiveHelper
import app.core.helper.ToastUtils
import java.io.File
import java.util.Locale

class PhotoSelectActivity : BaseActivity() {
    /**
     * Taken from the "isSelectorqNumber" extra; it replaces `maxSelect` only when `isAgain` is
     * nonzero.
     */
    var selectorNumber: Int = 0

    var dialogFragment: ScanProgressDialog? = null
    var isBusy: Boolean = false
    /**
     * Counts the chosen items, kept in step with their `isChoose` flags by the click listener.
     * `processSelected` uses it as the number of copies to wait for, and the progress dialog uses
     * it as the total.
     */
    var selectedCount: Int = 0
    var cardType: String? = null

    var isAgain: Int = 0

    /**
     * Values 3 to 8 switch the grid to single selection, and `finishWithResult` maps 0 to 10 to a
     * label.
     */
    var contentType: Int = 0
    var maxSelect: Int = 20
    /**
     * Holds the gallery entries. The click listener reads `photoItems[position].isChoose` after
     * each adapter call, so the adapter positions must match this list's order.
     */
    var photoItems: MutableList<PhotoItem> = mutableListOf()

    val adapter: ImageChooseAdapter by lazy {
        ImageChooseAdapter(this@PhotoSelectActivity)
    }

    var selectedPaths: MutableList<String> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.activity_photo_selector

    override fun preInit(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val intent = intent
        if (intent != null) {
            contentType = intent.getIntExtra("contentType", 0)
            selectorNumber = intent.getIntExtra("isSelectorqNumber", 0)
            isAgain = intent.getIntExtra("isagin", 0)

            val cType = intent.getStringExtra("cardType")
            if (cType != null) {
                cardType = cType

                // Labels "身份证", "户口本(双拼)" and "卡证(双拼)" cap selection at 2, the other listed labels
                // at 20. An unlisted label keeps the default of 20.
                when (cardType) {
                    "身份证" -> {
                        maxSelect = 2
                    }

                    "护照" -> {
                        maxSelect = 20
                    }

                    "户口本" -> {
                        maxSelect = 20
                    }

                    "驾驶证" -> {
                        maxSelect = 20
                    }

                    "行驶证" -> {
                        maxSelect = 20
                    }

                    "银行卡" -> {
                        maxSelect = 20
                    }

                    "卡证" -> {
                        maxSelect = 20
                    }

                    "户口本(双拼)" -> {
                        maxSelect = 2
                    }

                    "卡证(双拼)" -> {
                        maxSelect = 2
                    }
                }
            }

            // A nonzero `isAgain` overrides the card-type limit, so with `isSelectorqNumber` = 3
            // the cap is 3 whatever the card type.
            if (isAgain != 0) {
                maxSelect = selectorNumber
            }
        }

        val ly_top = findViewById<View>(R.id.ly_top_title)
        ImmersiveHelper.fitTitleBar(this, ly_top)

        // The album is only loaded inside the callback of the permission request, so the grid
        // stays empty until it runs.
        BannerHelper.requestPermissions(this, BannerHelper.getPermissions(), 0) {
            loadAlbum(this)
        }

        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_photo_choose) {
                // 这些类型只能单选
                if (contentType == 3 || contentType == 4 || contentType == 5 || contentType == 6 || contentType == 7 || contentType == 8) {
                    adapter.selectOnly(position)
                    selectedCount = 1
                } else {
                    // The limit blocks only new picks. With `maxSelect` = 2 and two items chosen,
                    // tapping a third shows the toast, while tapping a chosen one unchooses it and
                    // drops the count to 1.
                    if (selectedCount == maxSelect && !photoItems[position].isChoose && contentType != 4) {
                        ToastUtils.show("最多支持选择" + maxSelect + "张")
                    } else {
                        adapter.toggleChoose(position)
                        if (photoItems[position].isChoose) {
                            selectedCount++
                        } else {
                            selectedCount--
                        }
                    }
                }
                val tv_selector_number = findViewById<TextView>(R.id.tv_selector_number)
                tv_selector_number.text = ("已选择图片" + selectedCount + "张")
            }
        }

        val tv_next_step = findViewById<TextView>(R.id.tv_next_step)
        val nextStepListener = object : ClickDelegate.OnClickListener {
            override fun onClick() {
                // Nothing is processed with zero items chosen. The copy step runs through
                // `checkPermissionAndProcess`.
                if (selectedCount > 0) {
                    if (!isBusy) {
                        checkPermissionAndProcess()
                    }
                } else {
                    ToastUtils.show("请选择图片")
                }
            }
        }
        ClickDelegate.bind(tv_next_step, nextStepListener)

        val id_ad_bottom = findViewById<FrameLayout>(R.id.fl_container)
        BannerHelper.showBanner(this, id_ad_bottom)
    }

    /**
     * The copy work is handed to `BannerHelper.execute` as a callback, so `processSelected` runs
     * only when that helper calls it.
     */
    fun checkPermissionAndProcess() {
        BannerHelper.execute(this) {
            processSelected()
        }
    }

    /**
     * Queries every image row in external media storage, keeps only those with an image extension
     * that still exist on disk, then binds the list to the grid.
     */
    fun loadAlbum(context: Context) {
        photoItems.clear()
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null, null, null, null
        )
        if (cursor == null || cursor.count <= 0) {
            try {
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor?.close()
                    return
                }
            } catch (e: Exception) {
                // ignore
            }
        }

        while (cursor!!.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // Takes the text after the last dot and lowercases it, so "x/IMG.JPG" gives "jpg". A
            // path with no dot yields the whole path, which then fails the check.
            val extension = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase(Locale.getDefault())
            if (extension == "jpg" || extension == "png" || extension == "jpeg" || extension == "bmp") {
                val file = File(path)
                // Rows whose file has been deleted are dropped, so the grid shows only readable
                // files.
                if (file.exists()) {
                    val photo = PhotoItem()
                    photo.path = path
                    photoItems.add(photo)
                }
            }
        }

        try {
            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                cursor.close()
            }
        } catch (e: Exception) {
            // ignore
        }

        val recyclerView = findViewById<RecyclerView>(R.id.rv_photo_album)
        recyclerView.adapter = adapter
        // The adapter is only given the list after the whole cursor has been read.
        adapter.setNewInstance(photoItems)
    }

    @SuppressLint("SuspiciousIndentation")
    fun processSelected() {
        // A new list on each run keeps paths from an earlier run out of the result.
        selectedPaths = mutableListOf()

        if (dialogFragment == null) {
            dialogFragment = ScanProgressDialog(this@PhotoSelectActivity)
        }

        // The dialog is shown before the first copy so the 0 progress update has a visible dialog
        // to reach.
        dialogFragment!!.showWithBackStack(supportFragmentManager)
        updateProgress(0)

        var index = 0
        // Items are walked in gallery order, so the result paths follow that order, not the order
        // of taps.
        for (i in 0 until photoItems.size) {
            if (photoItems[i].isChoose) {
                val path = photoItems[i].path
                if (path != null && path.length != 0) {
                    val srcFile = File(path)
                    if (srcFile.exists()) {
                        // Each selected image is copied to a new file named after the current time
                        // in milliseconds and its list index, so copies made within the same
                        // millisecond don't overwrite each other. The result carries only these
                        // copies, never the gallery paths.
                        val destFile = FileUtils.createFile(this, System.currentTimeMillis().toString() + "_" + i + ".jpg")
                        BannerHelper.copyFile(path, destFile.absolutePath)

                        selectedPaths.add(destFile.absolutePath)
                        index++

                        updateProgress(index)

                        // Once the copies reach `selectedCount`, the dialog is closed and the
                        // result is sent; a missing source file is skipped without being counted.
                        if (selectedPaths.size == selectedCount) {
                            if (dialogFragment != null) {
                                dialogFragment!!.dismiss()
                            }
                            finishWithResult()
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts to the UI thread and updates the dialog only while it is showing, passing `index` of
     * `selectedCount` copies done.
     */
    fun updateProgress(index: Int) {
        runOnUiThread(object : Runnable {
            override fun run() {
                val fragment = dialogFragment
                if (fragment != null && fragment.dialog != null && fragment.dialog!!.isShowing) {
                    fragment.updateProgress(index, selectedCount)
                }
            }
        })
    }

    /**
     * Packs the copied paths with a label, a name and the card type into a `Photo`, then closes
     * with result code 701.
     */
    fun finishWithResult() {
        var fileType = ""
        // A `contentType` outside 0 to 10 leaves `fileType` empty, so the name is just the
        // formatted time.
        when (contentType) {
            0 -> fileType = "文件扫描"
            1 -> fileType = "证件扫描"
            2 -> fileType = "文字识别"
            3 -> fileType = "红酒识别"
            4 -> fileType = "添加水印"
            5 -> fileType = "格式转换"
            6 -> fileType = "拍照翻译"
            7 -> fileType = "营业执照核验"
            8 -> fileType = "地标识别"
            9 -> fileType = "车型识别"
            10 -> fileType = "印章识别"
        }

        val timestamp = System.currentTimeMillis()
        // The same timestamp is used for the name and the `Photo`, so both describe one moment.
        val name = fileType + DateUtils.formatTimestamp(timestamp)
        val type = cardType ?: ""
        val photo = Photo(selectedPaths, fileType, name, type, 0, timestamp)

        val resultIntent = Intent()
        resultIntent.putExtra("photos", photo)
        setResult(701, resultIntent)
        finish()
    }

    override fun initData() {

    }
}
