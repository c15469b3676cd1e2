/*
 * Shows the result of an image-processing request built from one or two local images whose URIs,
 * together with a type and a target age, arrive as intent extras. initCore reads the extras and
 * shapes the UI for the type, then calls generate. generate runs FileTask over the file or files,
 * encodes them as Base64 and sends them through VisualApiClient. The callbacks hop back to the UI
 * thread, close the shared loading dialog and pass the returned string to showResult. That string
 * is read as JSON scores for type 25 and as a Base64 image otherwise; the decoded bitmap stays in
 * a field until saveResult writes it to storage.
 */
package com.altetor.mjsnxbsd.cartoon

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.feature.cartoon.volcengine.VisualApiClient
import app.cartoon.volcengine.FileUtils
import app.feature.cartoon.volcengine.ResultCallback as LoadListener
import app.cartoon.volcengine.Base64Helper
import app.cartoon.volcengine.dialog.AgeSelectDialog
import app.cartoon.volcengine.dialog.FailureDialog as ErrorDialog
import app.cartoon.volcengine.dialog.LoadingDialog
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsCache
import app.core.helper.ToastUtils
import app.permission.util.BannerHelper
import com.bumptech.glide.Glide
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R
import app.cartoon.volcengine.FileCallback
import app.cartoon.volcengine.FileTask
import app.cartoon.volcengine.ListCallback
import org.json.JSONObject
import java.io.File

class PictureResultActivity : BaseActivity() {
    /**
     * Created on first use in showLoading and then reused, so each regeneration shows the same
     * dialog instead of stacking new ones.
     */
    private var loadingDialog: LoadingDialog? = null
    private lateinit var agePicker: AgeSelectDialog
    private var imageUri: String? = null
    private var imageUriOne: String? = null

    /**
     * The decoded result image from showResult; it stays null until a non-25 request succeeds, and
     * saveResult checks for that.
     */
    private var bitmap: Bitmap? = null
    /**
     * Defaults to 5 when the intent carries no target_age; the age picker changes it later.
     */
    private var targetAge = 5
    /**
     * Chooses both the request branch in generate and how showResult reads the response; it
     * defaults to 1 when the extra is missing.
     */
    private var type = 1

    // Dismisses the loading dialog; when the request failed (false) the error dialog is shown too.
    private fun setLoading(value: Boolean) {
        if (!value) ErrorDialog(this).show()
        loadingDialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    private fun showLoading() {
        // There is one dialog per activity, so a second generate call only calls show again on the
        // existing instance.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog!!.show()
        } else {
            loadingDialog!!.show()
        }
    }

    // Prepares the source image(s) and uploads them for the current type; type 7 sends two images.
    private fun generate() {
        showLoading()
        // Type 12 follows the same single-file path as the final else branch, except that it
        // passes the string "jzcartoon" as the fourth argument to init.
        if (type == 12) {
            val task = FileTask.newFile(this, FileUtils.toFile(imageUri))
            task.setCount(4)
            task.setCallback(object : FileCallback {
                override fun onStart() {
                }

                override fun onFile(file: File?) {
                    val content: String =
                        Base64.encodeToString(FileUtils.readBytes(file?.absolutePath), Base64.NO_WRAP)
                    val visualClient = VisualApiClient()
                    visualClient.init(type, content, "", "jzcartoon", targetAge, "", object : LoadListener{
                        override fun error() {
                            // Results arrive through callbacks, so UI work is posted to the main
                            // thread, and the isDestroyed check keeps dialogs from opening on an
                            // activity that has already gone away.
                            runOnUiThread {
                                if (!isDestroyed) setLoading(false)
                            }
                        }

                        override fun onLoaded(url: String?) {
                            runOnUiThread {
                                if (isDestroyed) return@runOnUiThread
                                setLoading(true)
                                showResult(url)
                            }
                        }

                    })
                }

                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        if (!isDestroyed) setLoading(false)
                    }
                }
            })
        } else if (type == 7) {
            // The list is a field that each type-7 run reuses, so clearing it first keeps it at
            // exactly two files, however often generate is called.
            imageFiles.clear()
            val fileOne = FileUtils.toFile(imageUri)
            imageFiles.add(fileOne)
            val fileTwo = FileUtils.toFile(imageUriOne)
            imageFiles.add(fileTwo)
            val task = FileTask.newList(this, imageFiles)
            task.setCount(4)
            task.setCallback(object : ListCallback {
                override fun onStart() {
                }

                override fun onList(list: List<File>?) {
                    // Index 0 holds the file from imageUri and index 1 the file from imageUriOne,
                    // in the order they were added above.
                    val file = list?.get(0)?.absolutePath
                    val avatarOne: String = Base64Helper.encode(FileUtils.readBytes(file))
                    val fileTwo = list?.get(1)?.absolutePath
                    val avatarTwo: String = Base64Helper.encode(FileUtils.readBytes(fileTwo))
                    val visualClient = VisualApiClient()
                    // The second image's Base64 is the first content argument and the first
                    // image's is the second; the age is passed as -1.
                    visualClient.init(type, avatarTwo, avatarOne, "", -1, "", object : LoadListener{
                        override fun error() {
                            runOnUiThread {
                                if (!isDestroyed) setLoading(false)
                            }
                        }
                        override fun onLoaded(url: String?) {
                            runOnUiThread {
                                if (isDestroyed) return@runOnUiThread
                                setLoading(true)
                                showResult(url)
                            }
                        }
                    })
                }

                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        if (!isDestroyed) setLoading(false)
                    }
                }
            })
        } else {
            // Every type other than 12 and 7 takes this branch and sends a single NO_WRAP Base64
            // image with the current targetAge.
            val task = FileTask.newFile(this, FileUtils.toFile(imageUri))
            task.setCount(4)
            task.setCallback(object : FileCallback {
                override fun onStart() {

                }

                override fun onFile(file: File?) {
                    val content: String =
                        Base64.encodeToString(FileUtils.readBytes(file?.absolutePath), Base64.NO_WRAP)
                    val visualClient = VisualApiClient()
                    visualClient.init(type, content, "", "", targetAge, "", object : LoadListener{
                        override fun error() {
                            runOnUiThread {
                                if (!isDestroyed) setLoading(false)
                            }
                        }

                        override fun onLoaded(url: String?) {
                            runOnUiThread {
                                if (isDestroyed) return@runOnUiThread
                                setLoading(true)
                                showResult(url)
                            }
                        }

                    })
                }

                override fun onError(e: Throwable?) {
                    runOnUiThread {
                        if (!isDestroyed) setLoading(false)
                    }
                }
            })
        }
    }

    private fun showResult(url: String?) {
        // For type 25 the returned string is JSON rather than an image, so the original picture
        // stays in the image view and a score panel appears.
        if (type == 25) {
            if (url?.isNotEmpty() == true) {
                // A missing key falls back to 0.0 through optDouble; a score of 0.8731 shows as
                // "0.87", and an absent score_face shows as "0.00".
                val obj = JSONObject(url)
                findViewById<LinearLayout>(R.id.ly_pf).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_score_detail).text =
                    "%.2f".format(obj.optDouble("score_detail", 0.0))
                findViewById<TextView>(R.id.stv_core_aesthetics_v2).text =
                    "%.2f".format(obj.optDouble("score_aesthetics_v2", 0.0))
                findViewById<TextView>(R.id.tv_score_luma).text =
                    "%.2f".format(obj.optDouble("score_luma", 0.0))
                findViewById<TextView>(R.id.tv_score_face).text =
                    "%.2f".format(obj.optDouble("score_face", 0.0))
            }
        } else {
            // In every other case the string is a Base64-encoded image, decoded once into the
            // bitmap field and drawn over the preview that initCore loaded.
            val b64 = Base64Helper.decode(url)
            bitmap = FileUtils.decodeBitmap(b64)
            Glide.with(this@PictureResultActivity)
                .load(bitmap)
                .into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))
        }
    }

    /**
     * Holds the two source files for type 7 between generate and FileTask.newList.
     */
    private val imageFiles: ArrayList<File> = arrayListOf()
    private fun saveResult(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                // The path that saveBitmap returns is used for the media scan broadcast and for
                // the saved-templates list.
                val file = FileUtils.saveBitmap(bitmap, this)
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, file)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/commic")
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$file")
                    )
                )

                var list: MutableList<String> = ArrayList()
                // The stored "templates" list is kept newest first: [a, b] becomes [new, a, b],
                // and an empty list is replaced by a fresh list holding only the new path.
                list = PrefsCache.getInstance().getDataList<String>("templates")
                if (list.size > 0) {
                    list.add(0, file!!)
                } else {
                    list = ArrayList()
                    list.add(file!!)
                }
                PrefsCache.getInstance().put("templates", list)
                ToastUtils.showLong("保存完成")
                // The activity closes only after a successful save; a null bitmap or an exception
                // shows a toast and leaves the screen open.
                finish()
            } else {
                ToastUtils.showLong("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showLong("保存失败")
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initCore(savedInstanceState: Bundle?) {
        ImmersiveHelper.applyTo(
            this, findViewById<RelativeLayout>(
                R.id.rl_picture_lzpxf_all
            )
        )

        // Missing extras leave type at 1 and the age at 5, and the image URIs may stay null.
        intent?.let {
            type = it.getIntExtra("type", 1)
            targetAge = it.getIntExtra("target_age", 5)
            imageUri = it.getStringExtra("imageUri")
            imageUriOne = it.getStringExtra("imageUri_one")
        }
        // Only type 4 shows the age label, so the age picker can be reached only for that type.
        when (type) {
            4 -> {
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text =
                    "${targetAge}岁的你"
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.VISIBLE
            }
            7 -> {
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
            }
            else -> {
                findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility = View.GONE
            }
        }
        // Type 25 has nothing to save, so the button text changes and its click only finishes the
        // activity.
        if (type == 25) {
            findViewById<TextView>(R.id.tv_picture_lzpxf_save).text = "完成"
        }
        // The request starts before the original image is loaded into the result view, and that
        // preview stays visible until showResult replaces it for non-25 types.
        generate()
        Glide.with(this@PictureResultActivity)
            .load(imageUri)
            .into(findViewById<ImageView>(R.id.iv_picture_lzpxf_picture))

        ClickDelegate.bind(findViewById<TextView>(R.id.tv_picture_lzpxf_age_select), object : ClickDelegate.ClickAction{
            override fun onClick() {
                // A new picker is built on every click, and its listener stores the chosen age and
                // calls generate again, so each choice sends a fresh request.
                agePicker = AgeSelectDialog(this@PictureResultActivity)
                agePicker.listener = object : AgeSelectDialog.OnAgeSelectedListener {
                    override fun onAgeSelected(age: Int) {
                        targetAge = age
                        findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).text =
                            "${targetAge}岁的你"
                        findViewById<TextView>(R.id.tv_picture_lzpxf_age_select).visibility =
                            View.VISIBLE
                        generate()
                    }
                }
                agePicker.show()
                // The picker selection is given as an index: 0 when targetAge is still the default
                // 5 and 1 for any other value.
                if (targetAge == 5) {
                    agePicker.setAgeSelection(0)
                } else {
                    agePicker.setAgeSelection(1)
                }
            }
        })

        ClickDelegate.bind(findViewById<TextView>(R.id.tv_picture_lzpxf_save), object : ClickDelegate.ClickAction{
            override fun onClick() {
                // The save or finish action runs inside the block passed to BannerHelper.bind, not
                // directly in the click handler.
                BannerHelper.bind(this@PictureResultActivity) {
                    if (type == 25) {
                        finish()
                    } else {
                        saveResult(bitmap)
                    }
                }
            }
        })
        // The close icon finishes at once, without saving and without waiting for a request that
        // is still running.
        findViewById<ImageView>(R.id.iv_picture_lzpxf_close).setOnClickListener { finish() }
    }

    override fun initListener() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picture_result
    }
}
