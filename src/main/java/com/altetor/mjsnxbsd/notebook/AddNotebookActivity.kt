/*
 * Creates or edits one notebook entry with a title, content text and a picture. The entry and a
 * result callback are put in companion fields by start() before the screen opens. initData reads
 * that shared entry, and saveNotebook writes the edited values back into the same object and hands
 * it to NotebookStore. A picture comes back from ImagePickerActivity through onActivityResult, and
 * updatePictureViews switches the image area to match imageUri. Save is enabled only while both
 * text fields are non-empty, and the click handler also requires a picture.
 */
package com.altetor.mjsnxbsd.notebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.helper.ClickDelegate
import app.core.helper.PrefsUtil
import app.core.helper.TitleBarHelper
import app.core.helper.ToastUtils
import app.model.NotebookStore
import app.model.DeleteConfirmDialog as ConfirmDialog
import app.model.NotebookCallback
import app.model.NotebookItem
import app.permission.util.checkPermission
import app.permission.util.confirmAction
import app.permission.util.storagePermissions
import app.permission.util.checkAndRequest
import app.permission.util.showBanner
import com.bumptech.glide.Glide
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R

class AddNotebookActivity : BaseActivity() {

    /**
     * Id written into the entry on save. A new entry gets 1 when the store is empty, otherwise the
     * stored counter plus one. An existing entry keeps its own id.
     */
    private var photoStudioId = 0
    /**
     * Copied from the entry and written back unchanged on save.
     */
    private var noteTime: IntArray? = null
    /**
     * Filled only for an existing entry, to prefill the text fields.
     */
    private var title: String? = ""
    private var content: String? = ""
    /**
     * An empty string means no picture. Both updatePictureViews and the save check rely on this.
     */
    private var imageUri = ""
    /**
     * Created on the first delete click and reused afterwards. Its delete listener is set again on
     * each click.
     */
    private var confirmDialog: ConfirmDialog? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9000: image picker request, 9001: picker returned an image
        if (requestCode == 9000 && resultCode == 9001 && data != null) {
            imageUri = data.getStringExtra("imageUri").toString()
            updatePictureViews()
        }
    }

    companion object {
        /**
         * Held statically, so start() must run before the activity is created, and a later start()
         * replaces it. Saving changes this same object.
         */
        private var notebook: NotebookItem? = null
        private var listener: NotebookCallback? = null

        /**
         * The intent carries no extras, so the entry reaches the new screen only through these
         * static fields.
         */
        fun start(activity: Activity, notebookBean: NotebookItem, callback: NotebookCallback?) {
            notebook = notebookBean
            listener = callback
            val intent = Intent(activity, AddNotebookActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // Writes the flag on every pause, whether or not anything was saved.
        PrefsUtil.put("isFirst_main", true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_notebook
    }

    override fun initData() {
        // An id of 0 marks a new entry. A null entry fails this test and takes the else branch,
        // where the id becomes 0.
        if (notebook?.id == 0) {
            findViewById<ImageView>(R.id.iv_add_notebook_delete).visibility = View.GONE
            // For example, with notebooks already stored and a saved counter of 7, the new id is
            // 8. With an empty store the id is 1, whatever the counter holds.
            photoStudioId = if (NotebookStore.loadNotebooks().isEmpty()) 1 else PrefsUtil.getInt("photo_studio_id") + 1
            noteTime = notebook?.time
        } else {
            photoStudioId = notebook?.id ?: 0
            noteTime = notebook?.time
            title = notebook?.title
            content = notebook?.content
            findViewById<ImageView>(R.id.iv_add_notebook_delete).visibility = View.VISIBLE
            imageUri = notebook?.imagePath.orEmpty()
            findViewById<NoteEditText>(R.id.et_add_notebook_title).setText(title)
            findViewById<NoteEditText>(R.id.et_add_notebook_content).setText(content)
            // Clears focus so that neither prefilled field starts out focused.
            findViewById<NoteEditText>(R.id.et_add_notebook_title).clearFocus()
            findViewById<NoteEditText>(R.id.et_add_notebook_content).clearFocus()
        }
        // Runs in both branches, so the image area always matches imageUri on entry.
        updatePictureViews()
    }

    private fun updatePictureViews() {
        if (imageUri.isEmpty()) {
            findViewById<ImageView>(R.id.iv_notebook_picture_show).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_notebook_picture_delete).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_notebook_picture_add).visibility = View.VISIBLE
            // Clears the drawable so a removed picture does not stay visible behind the hidden
            // view.
            findViewById<ImageView>(R.id.iv_notebook_picture_show).setImageDrawable(null)
        } else {
            findViewById<ImageView>(R.id.iv_notebook_picture_show).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_notebook_picture_delete).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_notebook_picture_add).visibility = View.GONE
            Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_notebook_picture_show))
        }
    }

    private fun saveNotebook() {
        // Stored first, for a new entry only, so the next new entry counts up from this id.
        if (notebook?.id == 0) PrefsUtil.put("photo_studio_id", photoStudioId)
        // Leaves an existing entry's id as it was, since photoStudioId was copied from it.
        notebook?.id = photoStudioId
        notebook?.time = noteTime
        notebook?.title = findViewById<NoteEditText>(R.id.et_add_notebook_title).text.toString()
        notebook?.content = findViewById<NoteEditText>(R.id.et_add_notebook_content).text.toString()
        notebook?.imagePath = imageUri
        if (notebook != null) { NotebookStore.addOrReplaceNotebook(notebook!!) }
        // The same "add" result is sent after a delete as well.
        listener?.onResult("add")
        finish()
    }

    /**
     * Checks only the two text fields. The picture is checked separately in the save click
     * handler.
     */
    private fun isInputValid(): Boolean {
        return findViewById<NoteEditText>(R.id.et_add_notebook_title).text.isNotEmpty() &&
                findViewById<NoteEditText>(R.id.et_add_notebook_content).text.isNotEmpty()
    }

    override fun initCore(savedInstanceState: Bundle?) {
        // Written each time the screen is created.
        PrefsUtil.put("is_note_na", true)
        showBanner(findViewById<FrameLayout>(R.id.fy_notebook_detail))
        TitleBarHelper.setup(this, findViewById<RelativeLayout>(R.id.rl_add_notebook_top))

        ClickDelegate.bind(findViewById(R.id.iv_add_notebook_back), object : ClickDelegate.Listener {
            override fun onClick() { finish() }
        })

        ClickDelegate.bind(findViewById(R.id.iv_add_notebook_delete), object : ClickDelegate.Listener {
            override fun onClick() {
                confirmAction {
                    if (confirmDialog == null) confirmDialog = ConfirmDialog(this@AddNotebookActivity, "是否删除照相")
                    confirmDialog!!.setOnDeleteListener(object : ConfirmDialog.OnDeleteListener {
                        override fun delete() {
                            // Throws if the entry is null.
                            NotebookStore.removeNotebook(notebook!!)
                            listener?.onResult("add")
                            finish()
                        }
                    })
                    confirmDialog!!.show()
                }
            }
        })

        ClickDelegate.bind(findViewById(R.id.iv_notebook_picture_add), object : ClickDelegate.Listener {
            override fun onClick() {
                // The picker opens with request code 9000, which onActivityResult matches, and
                // only after storage permission is granted.
                checkAndRequest(storagePermissions(), 1) {
                    startActivityForResult(Intent(this@AddNotebookActivity, ImagePickerActivity::class.java), 9000)
                }
            }
        })

        findViewById<NoteEditText>(R.id.et_add_notebook_title).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_add_notebook_save).isEnabled = isInputValid()
            }
        })

        findViewById<NoteEditText>(R.id.et_add_notebook_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tv_add_notebook_save).isEnabled = isInputValid()
            }
        })

        ClickDelegate.bind(findViewById(R.id.tv_add_notebook_save), object : ClickDelegate.Listener {
            override fun onClick() {
                // Checks run in order: title, then content, then picture. The first one that fails
                // shows its toast and nothing is saved.
                if (TextUtils.isEmpty(findViewById<NoteEditText>(R.id.et_add_notebook_title).text.toString())) {
                    ToastUtils.showLong("请编辑照相标题")
                } else if (TextUtils.isEmpty(findViewById<NoteEditText>(R.id.et_add_notebook_content).text.toString())) {
                    ToastUtils.showLong("请编辑照相内容")
                } else if (imageUri.isEmpty()) {
                    ToastUtils.showLong("请选择图片")
                } else {
                    // Storage permission is checked again before saving.
                    checkPermission(storagePermissions()) { saveNotebook() }
                }
            }
        })

        ClickDelegate.bind(findViewById(R.id.iv_notebook_picture_delete), object : ClickDelegate.Listener {
            override fun onClick() {
                confirmAction {
                    // This changes only the screen state. The stored entry keeps its picture until
                    // save, and save refuses an empty imageUri.
                    imageUri = ""
                    updatePictureViews()
                }
            }
        })
    }
}
