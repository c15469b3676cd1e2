/*
 * Lets the user pick one image from device storage and returns its path to the caller. initCore
 * builds a 4-column grid and an ImageAdapter backed by imageItems, then fills that shared list
 * from MediaStore. Tapping a cover replaces any earlier choice: it checks that position in both
 * checkedMap and the adapter and stores the item's URL in selectedPaths. Tapping the checked item
 * again clears everything. The confirm button runs confirmSelection only through the callback
 * passed to BannerHelper.showInterstitial.
 */
package com.altetor.mjsnxbsd.notebook

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R
import java.io.File
import java.util.ArrayList
import java.util.Locale
import app.core.helper.ImmersiveHelper
import app.core.share.media.model.ImageItem as TypedItem
import app.core.helper.ToastUtils as ToastUtil
import app.permission.util.BannerHelper
import app.core.helper.ClickDelegate

class ImagePickerActivity : BaseActivity() {

    var adapter: ImageAdapter? = null
    val imageItems = mutableListOf<TypedItem>()
    /**
     * Mirrors the adapter's checkedPositions and holds at most one entry, because every tap clears
     * it first.
     */
    var checkedMap = mutableMapOf<Int, Boolean>()
    /**
     * Holds zero or one path; confirmSelection reads only index 0.
     */
    val selectedPaths = mutableListOf<String>()

    override fun initListener() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        ClickDelegate.invoke(findViewById<TextView>(R.id.tv_sure), object : ClickDelegate.Callback {
            override fun onClick() {
                BannerHelper.showInterstitial(this@ImagePickerActivity) {
                    confirmSelection()
                }
            }
        })
    }

    fun confirmSelection() {


        // 处理选中的图片列表
        if (selectedPaths.size > 0) {
            val returnIntent = Intent()
            returnIntent.putExtra("imageUri", selectedPaths[0])
            // The caller reads the path from the "imageUri" extra and must check for result code
            // 9001.
            setResult(9001, returnIntent) // 设置返回值
            finish()
        } else {
            // With nothing selected, a toast is shown and the screen stays open.
            ToastUtil.show("未选择照片")
        }
    }

    private fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {

        // i is the adapter position, and it is also the key used in both selection maps.
        val item = baseQuickAdapter.data[i] as TypedItem

        when (view.id) {
            R.id.iv_advert_cover -> {
                // A second tap on the already checked item deselects it. Only that row was
                // checked, so rebinding just that row is enough.
                if (checkedMap.containsKey(i)) {
                    checkedMap.clear()
                    adapter!!.clearSelection()
                    selectedPaths.clear()
                    baseQuickAdapter.notifyItemChanged(i)
                } else {
                    // Clearing first keeps the choice single. notifyDataSetChanged then rebinds
                    // all rows, so the old row loses its flag. For example, with 2 checked,
                    // tapping 5 leaves checkedMap {5=true} and selectedPaths holding item 5's URL.
                    checkedMap.clear()
                    adapter!!.clearSelection()
                    selectedPaths.clear()
                    checkedMap[i] = true
                    val path: String = item.url
                    selectedPaths.add(path)
                    adapter!!.setChecked(i, true)
                    baseQuickAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1001) {
            // Images reload only on Android 11 or newer with all-files access granted. Older
            // versions always get the toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                loadImages(this)
            } else {
                ToastUtil.show("无法使用文件权限")
            }
        }
    }

    /**
     * Clears imageItems first, so a reload replaces the list rather than appending to it. Returns
     * matching paths in query order, or null when the cursor is null or has no rows.
     */
    fun loadImages(context: Context): MutableList<String>? {
        imageItems.clear()

        val images: MutableList<String> = ArrayList()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        // A null projection returns every column, including the DATA column read below.
        val cursor = contentResolver.query(uri, null, null, null, null)

        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val imagePath =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                // The extension is everything after the last '.', so "/sdcard/a.b/c.jpg" yields
                // "jpg".
                val extension =
                    imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length)
                        .lowercase(Locale.getDefault())

                // The extension is lowercased first, so "IMG.JPG" matches; any other extension,
                // such as gif, is skipped.
                if (extension == "jpg" || extension == "png" || extension == "jpeg" || extension == "bmp") {
                    // Rows whose file is no longer on disk are dropped.
                    if (File(imagePath).exists()) {
                        images.add(imagePath)
                    }
                }
            }

            // Items are added in reverse, so paths [a, b, c] become items c, b, a, each with type
            // 1.
            for (item in images.reversed()) {
                imageItems.add(TypedItem(item, 1))
            }
            adapter?.notifyDataSetChanged()

            return images
        }

        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_image_picker

    override fun initCore(savedInstanceState: Bundle?) {
        BannerHelper.bindBanner(this, findViewById<FrameLayout>(R.id.fl_container))

        ImmersiveHelper.fitTitleBar(this, findViewById<RelativeLayout>(R.id.rl))

        ImmersiveHelper.applyImmersive(this)

        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.orientation = GridLayoutManager.VERTICAL

        findViewById<RecyclerView>(R.id.rv).layoutManager = layoutManager
        // With no item animator, notifyItemChanged redraws the flag without the default change
        // animation.
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null

        // The adapter wraps the same imageItems list, so the loadImages call below fills it and
        // the notify in loadImages shows the rows.
        adapter = ImageAdapter(this, imageItems)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        loadImages(this)

        // Type 1 takes 1 of the 4 columns, so four images fit in a row. Type 2 takes 3 columns.
        // Any other type takes 1.
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
                return when (viewType) {
                    1 -> 1
                    2 -> 3
                    else -> 1
                }
            }
        })

        adapter!!.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            onItemChildClick(baseQuickAdapter, view, i)
        }
    }

}
