/*
 * Lists the installation-package files found on the device and deletes the ones the user picks.
 * initCore wires the back, clean and select-all controls, then startScan queries the file store on
 * an IO thread. When the scan completes, onScanFinished builds the adapter over apkFiles and
 * replaces the scanning view with the list. Item clicks and select-all flip each item's selected
 * flag, and updateSelectionUi then recomputes the count, the total size and whether cleaning is
 * enabled. Cleaning passes through two BannerHelper callbacks before removeSelectedFiles deletes
 * the selected files.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.grid.overlay.SizeTextView
import com.altetor.mjsnxbsd.base.BaseActivity
import com.ui.adapter.AppApkAdapter
import com.zj.magnifier.moremultiple.R
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import app.core.helper.ToastUtils
import app.media.util.file.ApkItem
import app.media.util.file.MediaFileStore
import app.core.helper.FileUtils
import app.permission.util.BannerHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 扫描安装包（APK）文件并清理选中文件的界面
 */
class WasteCleanActivity : BaseActivity() {

    /**
     * Assigned on the IO thread by the scan and read on the main thread only after completion,
     * when initAdapter hands it to the adapter.
     */
    private var apkFiles = mutableListOf<ApkItem>()

    private var adapter: AppApkAdapter? = null

    private var disposable: Disposable? = null

    /**
     * Mirrors the select-all icon; item clicks resync it from the icon's selected state.
     */
    private var allSelected = false

    override fun getLayoutId(): Int {
        return R.layout.activity_waste_clean
    }

    override fun initCore(savedInstanceState: Bundle?) {
        //这里记录一下进入了清理程序
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst1", true)
        ImmersiveHelper.applyImmersive(this, findViewById<LinearLayout>(R.id.rl_waste)!!)
        ImmersiveHelper.setStatusBar(this, false)
        ClickDelegate.bind(findViewById<ImageView>(R.id.iv_back)!!, object : ClickDelegate.OnClick {
            override fun onClick() {
                onBackPressed()
            }
        })

        ClickDelegate.bind(findViewById<TextView>(R.id.tv_clear)!!, object : ClickDelegate.OnClick {
            override fun onClick() {
                BannerHelper.confirm(this@WasteCleanActivity) {
                    if (adapter != null) {
                        // The size check dereferences data with !!, so it relies on the null check
                        // above; an empty list never reaches startClean.
                        if (adapter?.data!!.size > 0) {
                            val selected = adapter?.data?.filter { it.selected }
                            // A null selection is reported as a count of 0, and
                            // removeSelectedFiles ignores null or empty lists.
                            BannerHelper.startClean(this@WasteCleanActivity, selected?.size ?: 0) {
                                removeSelectedFiles(selected)
                            }
                        }
                    }
                }
            }
        })
        findViewById<ImageView>(R.id.iv_all_selected)!!.setOnClickListener { v ->
            adapter?.let {
                if (it.data.size > 0) {
                    // Every item gets the same new value, so a partial selection also flips as a
                    // whole: with 2 of 5 selected and allSelected false, all 5 become selected.
                    allSelected = !allSelected
                    it.data.forEach { apk ->
                        apk.selected = allSelected
                    }

                    findViewById<ImageView>(R.id.iv_all_selected)!!.isSelected = allSelected
                    it.notifyDataSetChanged()
                    updateSelectionUi()
                }
            }
        }
        startScan()
    }

    override fun onBackPressed() {
        // Disposing first stops doOnComplete from calling onScanFinished after the screen is left
        // mid-scan.
        disposable?.dispose()
        super.onBackPressed()
    }

    /**
     * 在后台线程扫描安装包文件
     */
    fun startScan(){
        // The emitter never calls onNext; the result travels through the apkFiles field, and only
        // completion is observed.
        disposable= Flowable.create<MutableList<ApkItem>>({ emitter ->
            // 1 为安装包类型
            apkFiles = MediaFileStore.getInstance(this).queryFiles(1)
            // Completion is signalled after the assignment, so onScanFinished on the main thread
            // sees the scanned list.
            emitter.onComplete()
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                onScanFinished()
            }
            .subscribe()
    }

    /**
     * 扫描完成之后，去掉动画，显示下部垃圾数据
     */
    private fun onScanFinished() {
        // Must run before the list is shown, because updateSelectionUi reads the adapter that this
        // creates.
        initAdapter()
        findViewById<RelativeLayout>(R.id.rl_scaning)!!.visibility = View.GONE
        findViewById<RecyclerView>(R.id.recycler_view)!!.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_clear)!!.visibility = View.VISIBLE
    }

    /**
     * 在 fl_g_a 容器中显示横幅
     */
    override fun loadBanner() {
        val flBanner = findViewById<FrameLayout>(R.id.fl_g_a)!!
        BannerHelper.show(this, flBanner)
    }

    /**
     * 更新已选数量和已选文件的大小信息
     */
    public fun updateSelectionUi() {
        // Uses the scanned list's size, not the adapter's data, to enable select-all.
        findViewById<ImageView>(R.id.iv_all_selected)!!.isEnabled = apkFiles.size > 0
        val selected = adapter?.data?.count { it.selected }
        // selected is null before the adapter exists, which falls through to the zero-selection
        // branch.
        if (selected != null && selected > 0) {
            findViewById<TextView>(R.id.tv_select_count)!!.text =
                "已选：" + "$selected/" + adapter?.data?.size
            findViewById<TextView>(R.id.tv_clear)!!.isEnabled = true
            val selectedItems = adapter?.data?.filter { it.selected }
            // Sizes are summed as Double and truncated; items of 1500 and 2500 give 4000, which is
            // then formatted.
            val totalSize = selectedItems!!.sumOf { it.size.toDouble() }.toLong()
            findViewById<SizeTextView>(R.id.tv_rubbish_size)!!.text =
                FileUtils.formatSize(totalSize).toString()
            findViewById<TextView>(R.id.tv_clear)!!.text =
                FileUtils.formatSize(totalSize).toString()
        } else {
            findViewById<TextView>(R.id.tv_select_count)!!.text =
                "已选：0/" + adapter?.data?.size
            findViewById<TextView>(R.id.tv_clear)!!.isEnabled = false
            // A fixed "0MB" string is shown here rather than a formatted zero.
            findViewById<SizeTextView>(R.id.tv_rubbish_size)!!.text = "0MB"
            findViewById<TextView>(R.id.tv_clear)!!.text = "0MB"
        }
    }

    /**
     * 真正去删除选中的文件
     */
    private fun removeSelectedFiles(selectedFiles: List<ApkItem>?) {
        selectedFiles?.let {
            if (it.isNotEmpty()) {
                it.forEach { item ->
                    val isSuc = MediaFileStore.getInstance(this@WasteCleanActivity).delete(item)
                    // Files whose deletion fails stay in the list with their selected flag set, so
                    // the next count still includes them.
                    if (isSuc) {
                        adapter?.data?.remove(item)
                    }
                }
                adapter?.notifyDataSetChanged()
                updateSelectionUi()
                ToastUtils.showLong("清理成功")
                findViewById<ImageView>(R.id.iv_all_selected)!!.isSelected = false
            }
        }
    }

    /**
     * 初始化适配的adapter
     */
    private fun initAdapter() {
        adapter = AppApkAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = adapter
        val defaultAdapter = adapter!!
        defaultAdapter.setEmptyView(R.layout.empty_view)
        // From here the adapter's data, not a fresh scan, is what selection and deletion operate
        // on.
        defaultAdapter.setNewInstance(apkFiles)
        defaultAdapter.setOnItemClickListener { adapter, view, position ->
            val currentItem = adapter.data[position] as ApkItem
            currentItem.selected = !currentItem.selected
            adapter.notifyItemChanged(position)
            // The icon is selected only when every item is: 3 of 3 selects it, 2 of 3 clears it.
            findViewById<ImageView>(R.id.iv_all_selected)!!.isSelected =
                adapter.data.count { (it as ApkItem).selected } == adapter.data.size
            allSelected = findViewById<ImageView>(R.id.iv_all_selected)!!.isSelected
            updateSelectionUi()
        }
        // Starts with nothing selected, so this shows "已选：0/N", clears the size texts and disables
        // the clean button.
        updateSelectionUi()
    }
}
