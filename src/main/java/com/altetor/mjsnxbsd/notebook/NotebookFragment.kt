/*
 * Shows the saved notebook entries in a list and manages an edit mode for selecting and deleting
 * them. refreshNotes reloads from NotebookStore, resets edit mode and switches the edit button and
 * empty view; it runs from loadData, after a deletion and when onResult receives "add". In edit
 * mode, checkbox clicks and the select-all icon change each item's isChecked, and updateSelection
 * recounts them into selectedCount, which drives the counter text, the select-all icon and the
 * delete button. The "is_note_na" preference is set in initView and consumed once by the next
 * onResume.
 */
package com.altetor.mjsnxbsd.notebook

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import app.core.helper.ToastUtils
import app.model.NotebookStore
import app.model.NotebookCallback
import app.model.DeleteConfirmDialog
import app.model.NotebookItem
import app.permission.util.BannerHelper
import com.altetor.mjsnxbsd.base.BaseFragment
import com.zj.magnifier.moremultiple.R

class NotebookFragment : BaseFragment(), NotebookCallback {
    //确认删除dialog
    private var deleteDialog: DeleteConfirmDialog? = null
    /**
     * Number of checked items, recomputed by updateSelection and zeroed by exitEditMode; the
     * delete click reads it to choose between a toast and the dialog.
     */
    private var selectedCount = 0
    /**
     * Select-all state; each tap on iv_all_selector flips it and applies the new value to every
     * item.
     */
    private var allChecked = false

    private var adapter: NotebookAdapter? = null
    
    /**
     * List reloaded from NotebookStore on each refresh; item clicks index into it by adapter
     * position.
     */
    private var items: MutableList<NotebookItem> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_notebook
    }

    override fun onResume() {
        super.onResume()
        // initView sets the flag to true, so only the first resume after initView enters this
        // branch; clearing it first stops later resumes from showing the banner again.
        if (PrefsUtil.getBoolean("is_note_na")) {
            PrefsUtil.putBoolean("is_note_na", false)
            requireActivity().let {
                BannerHelper.showBanner(it, requireView().findViewById<FrameLayout>(R.id.fl_container))
            }
        }
    }

    override fun loadData() {
        refreshNotes()
    }

    private fun refreshNotes() {
        // Runs before the reload, so it clears editable and isChecked on the adapter's current
        // items and every refresh starts outside edit mode.
        exitEditMode()
        items = NotebookStore.loadNotebooks().toMutableList()
        // Both branches hand the list to the adapter; only the empty case adds the empty layout
        // and hides the edit button, since there is nothing to edit.
        if (items.isNotEmpty()) {
            adapter?.setNewData(items)
            requireView().findViewById<TextView>(R.id.iv_notebook_edit).visibility = View.VISIBLE
        } else {
            adapter?.setNewData(items)
            adapter?.setEmptyView(R.layout.empty)
            requireView().findViewById<TextView>(R.id.iv_notebook_edit).visibility = View.GONE
        }
    }

    /**
     * Returns the screen to browse mode. It hides the edit bar and restores the button label. It
     * clears editable and isChecked on every adapter item and resets the counter to zero with
     * delete disabled. adapter is dereferenced with !!, so this needs initView to have created it.
     */
    private fun exitEditMode() {
        requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.iv_notebook_edit).text = "编辑"
        for (i in adapter!!.data.indices) {
            adapter!!.data[i].editable = false
            adapter!!.data[i].isChecked = false
            adapter?.notifyDataSetChanged()
        }
        selectedCount = 0
        requireView().findViewById<ImageView>(R.id.iv_all_selector)
            .setImageResource(R.drawable.ic_checked_media_unselect)
        requireView().findViewById<TextView>(R.id.tv_selector_number).text = "已选0个"
        requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = false
    }

    /**保存事件的回调*/
    override fun onResult(status: String) {
        // Only the "add" status triggers a reload; any other status string is ignored.
        if (status == "add") {
            exitEditMode()
            refreshNotes()
        }
    }

    /**
     * Evaluated once when the fragment instance is created; the add button passes this same value
     * to each new NotebookItem.
     */
    private var noteTime = NotebookStore.currentTime()
    override fun initView() {
        // Arms the one-shot flag that onResume consumes.
        PrefsUtil.putBoolean("is_note_na", true)
        ImmersiveHelper.applyTop(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_notebook_top))
        ImmersiveHelper.setup(requireActivity())
        ClickDelegate.bind(requireView().findViewById<ImageView>(R.id.iv_notebook_add), object : ClickDelegate.Callback {
            override fun onClick() {
                val activity = requireActivity()
                BannerHelper.checkAndRun(activity) {
                    // A fresh NotebookItem built from 0 and noteTime is opened, with this fragment
                    // as the NotebookCallback that later receives onResult.
                    AddNotebookActivity.start(
                        requireActivity(),
                        NotebookItem(0, noteTime),
                        this@NotebookFragment
                    )
                }
            }
        })

        ClickDelegate.bind(requireView().findViewById<TextView>(R.id.iv_notebook_edit), object : ClickDelegate.Callback {
            override fun onClick() {
                val activity = requireActivity()
                BannerHelper.checkAndRun(activity) {
                    // The edit bar's visibility doubles as the edit-mode state: GONE means browse
                    // mode, so the tap enters edit mode and marks every item editable; otherwise
                    // it leaves through exitEditMode.
                    if (requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility == View.GONE) {
                        requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.iv_notebook_edit).text = "取消"
                        for (i in adapter!!.data.indices) {
                            adapter!!.data[i].editable = true
                            adapter?.notifyDataSetChanged()
                        }
                    } else {
                        exitEditMode()
                    }
                }
            }
        })

        ClickDelegate.bind(requireView().findViewById<TextView>(R.id.tv_delete), object : ClickDelegate.Callback {
            override fun onClick() {
                val activity = requireActivity()
                BannerHelper.checkAndRun(activity) {
                    // selectedCount holds the result of the latest updateSelection; with zero, no
                    // dialog is created.
                    if (selectedCount == 0) {
                        ToastUtils.showLong("请选择要删除的照相")
                    } else {
                        // The dialog is built once and reused; its listener is replaced on each
                        // tap, so the most recent one runs.
                        if (deleteDialog == null) {
                            deleteDialog = DeleteConfirmDialog(requireActivity(), "是否删除照相")
                        }
                        val dialog = deleteDialog!!
                        dialog.setOnDeleteListener(object : DeleteConfirmDialog.OnDeleteListener {
                            override fun delete() {
                                // Removes every checked item from NotebookStore, then refreshNotes
                                // reloads the rest and leaves edit mode. For example, with three
                                // items and the first and third checked, two remove calls are made
                                // and one item is shown afterwards.
                                adapter!!.data.indices.forEach { i ->
                                    if (adapter!!.data[i].isChecked) NotebookStore.removeNotebook(adapter!!.data[i])
                                }
                                refreshNotes()
                            }
                        })
                        dialog.show()
                    }
                }
            }
        })

        adapter = NotebookAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).adapter = adapter
        // child view of each item that reports child clicks
        adapter?.addChildClickViewIds(R.id.cl_notebook_item)

        // Opens the tapped entry by looking up items[position], so items and the adapter's data
        // must be in the same order.
        adapter?.setOnItemClickListener { _, _, position ->
            val activity = requireActivity()
            BannerHelper.openNote(activity) {
                AddNotebookActivity.start(
                    requireActivity(),
                    items[position],
                    this
                )
            }
        }

        // Only adapter_checkBox is handled: it flips that item's isChecked and recounts, and other
        // child ids do nothing.
        adapter?.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.adapter_checkBox -> {
                    adapter!!.data[position].isChecked = !adapter!!.data[position].isChecked
                    adapter?.notifyDataSetChanged()
                    updateSelection()
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_all_selector).setOnClickListener {
            // Flipped before use, so the first tap checks every item and the next one unchecks
            // them all.
            allChecked = !allChecked
            val checked = allChecked
            for (i in adapter!!.data.indices) {
                adapter!!.data[i].isChecked = checked
                adapter?.notifyDataSetChanged()
                updateSelection()
            }
        }
    }

    /**
     * Counts checked items from scratch rather than tracking increments, so single toggles and
     * select-all give the same result. Example: 4 items with all 4 checked shows ic_checked_media,
     * "已选4个" and an enabled delete button; 2 of 4 shows the unselected icon.
     */
    private fun updateSelection() {
        selectedCount = 0
        for (i in adapter!!.data.indices) {
            if (adapter!!.data[i].isChecked) {
                selectedCount++
            }
        }
        // With no items, 0 equals 0, so the checked icon is shown.
        if (selectedCount == adapter!!.data.size) {
            requireView().findViewById<ImageView>(R.id.iv_all_selector)
                .setImageResource(R.drawable.ic_checked_media)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_all_selector)
                .setImageResource(R.drawable.ic_checked_media_unselect)
        }
        requireView().findViewById<TextView>(R.id.tv_selector_number).text = "已选${selectedCount}个"
        requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = selectedCount > 0
    }

}
