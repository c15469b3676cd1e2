/*
 * Shows a batch of captured photos in a ViewPager2 and lets the user crop, rotate, watermark,
 * retake, delete, read text from, or send them for recognition, with the title and buttons chosen
 * by the integer contentType from the intent. Recognition results come back as LiveData on the
 * CameraViewModel, observed in bindViewModel. Each handler opens ScanResultActivity with request
 * code 777, and that screen's result codes 778 and 779 decide whether this one saves before it
 * closes. The received set stays in photos, edited copies live in cropPhoto (crop and watermark)
 * and resultPhoto (two-sided card), and the separate Action classes reach this state through the
 * internal accessors and top-level wrappers at the end. Saving builds a FileItem whose paths are
 * serialized with Gson and hands it to insertFile with the tag "save_insert". The keyEvent
 * observer then sets the result code and finishes.
 */
package com.dormevo.scan.allround.result

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import app.core.helper.FileUtils as FileHelper
import app.core.helper.ClickDelegate as ClickUtils
import app.core.helper.MmkvUtils
import app.core.helper.StringUtils
import app.core.helper.TitleBarHelper
import app.core.helper.ToastUtils
import app.file.dao.FileItem
import app.permission.util.BannerHelper
import app.api.model.recognition.response.CarIdentyResponse
import app.api.model.recognition.response.SealIdentyResponse
import app.ui.dialog.ConfirmDialog
import app.ui.dialog.InputDialog
import app.ui.dialog.NoticeDialog
import com.app.userprofile.BusinessLicenseResponse
import com.app.userprofile.CarQualityResponse
import com.app.userprofile.LocationIdentyResponse
import com.app.userprofile.RedWineResponse
import com.app.userprofile.WordsResultBean
import com.baidu.ocr.ui.crop.CropView
import com.bumptech.glide.Glide
import com.altetor.mjsnxbsd.base.BaseVmActivity
import com.google.gson.Gson
import com.cyvanex.camera.CameraViewModel
import com.lantetor.nausjiz.Photo
import com.ui.adapter.ImagePreviewAdapter
import com.eldenex.dialog.OcrResultDialog
import com.eldenex.dialog.ScanProgressDialog
import com.beldarex.ui.image.AddWatermarkAction
import com.zj.magnifier.moremultiple.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The screen's ViewModel is a CameraViewModel supplied by Koin in createViewModel, and every
 * recognition request and file insert goes through it.
 */
class ImageEditActivity : BaseVmActivity<CameraViewModel>() {

    /**
     * Built on the first showExitDialog call and reused afterwards; other classes can read or
     * replace it through getExitDialog and setExitDialog.
     */
    private var exitDialog: ConfirmDialog? = null
    /**
     * Internal, so classes in the same module can store a retake confirmation dialog here.
     */
    internal var retakeDialog: ConfirmDialog? = null
    /**
     * Shared by the save path and every recognition handler, and each handler dismisses it whether
     * or not a result arrived. updateProgress draws on it only while its dialog is showing.
     */
    internal var progressDialog: ScanProgressDialog? = null
    private var ocrDialog: OcrResultDialog? = null
    private var noResultDialog: NoticeDialog? = null

    /**
     * The photo set received in the intent extra "photos". A retake result overwrites one path in
     * place. When the extra is missing, this stays null and the pager never gets an adapter.
     */
    internal var photos: Photo? = null//传递过来的图片文件
    /**
     * Substring checks on this value in preInit choose the two-sided card layout for mode 1; it is
     * stored as an empty string in FileItem when null.
     */
    internal var cardType: String? = null //卡证识别类型
    /**
     * Mode codes 0 to 10 pick the title in preInit. Modes 3, 7, 8, 9 and 10 are the recognition
     * modes, whose editing buttons are replaced by one verification button.
     */
    internal var contentType: Int = 0//当前页面类型
    /**
     * When true, the delete icon is hidden, and the OCR dialog's save action returns result 1009
     * with the photos instead of inserting a FileItem.
     */
    internal var isEdit: Boolean = false
    /**
     * Set only for two-sided card scans, as a copy of photos with contentType 0. While it is
     * non-null, hideRotateLayout returns to the two-image view instead of the pager.
     */
    private var resultPhoto: Photo? = null
    /**
     * Created on the first savePhoto call as a copy of photos, then updated in place by
     * watermarking and retakes. When it is non-null, it is returned to the caller instead of
     * photos.
     */
    private var cropPhoto: Photo? = null
    /**
     * The pager page captured before a retake starts; onActivityResult writes the retaken file at
     * this index in photos and cropPhoto.
     */
    private var currentIndex: Int = 0//当前页面图片索引
    /**
     * Passed to OcrResultDialog when that dialog is first built in showOcrDialog; other classes
     * read or replace it through ocrResults.
     */
    private var wordsResults: MutableList<WordsResultBean> = ArrayList()
    internal var ocrIndex: Int = 0


    /**
     * Inflates the single layout that holds the pager, the crop view, the rotate bar and the
     * two-image view; the visibility switches below choose which is shown.
     */
    override fun getLayoutId(): Int {

        return R.layout.activity_image_edit
    }

    /**
     * Backing field for the watermarkDialog property that the watermark action uses.
     */
    private var inputDialog: InputDialog? = null
    internal var loadingIndex: Int? = null

    /**
     * Built on first access. setNewData fills it with photos' paths, or with resultPhoto's paths
     * for two-sided cards.
     */
    private val imageAdapter: ImagePreviewAdapter by lazy { ImagePreviewAdapter(this) }


    /**
     * Handles the retake result (600/601) and the result of ScanResultActivity (777). Any
     * exception thrown while handling them is caught and dropped, so a failure leaves the screen
     * as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // A retake returns a Photo under "photos". Only its first path is used, and it
            // replaces the page recorded in currentIndex: with currentIndex 2 and a returned path
            // P, photos.paths[2] becomes P and the other pages keep their files.
            if (requestCode == 600 && resultCode == 601 && data != null) {
                val photoDat = data.getParcelableExtra<Photo>("photos")
                if (photoDat?.paths != null) {
                    val dataModel = photoDat.paths

                    // The size check guards the read of index 0 below; an empty returned list
                    // changes nothing.
                    if (dataModel!!.size > 0) {
                        if (photos != null) {
                            photos!!.paths!![currentIndex] = photoDat.paths!![0]
                            // cropPhoto is what gets returned once it exists, so it must receive
                            // the same path. Otherwise the retaken image would be replaced on
                            // return by the older edited file.
                            if (cropPhoto != null) {
                                cropPhoto!!.paths!![currentIndex] = photoDat.paths!![0]
                            }

                            // Only the changed page is rebound, so the other pages keep their
                            // state.
                            imageAdapter.notifyItemChanged(currentIndex)
                        }
                    }
                }

            }
            // 777 is the request code used by every recognition handler below. Result 778 from
            // ScanResultActivity means save: the record is inserted, and then this screen closes
            // with 999.
            if (requestCode == 777 && resultCode == 778) {//保存后返回
                saveAndReturn()
                setResult(999)
                finish()
            }
            // Result 779 closes this screen with 999 without inserting anything.
            if (requestCode == 777 && resultCode == 779) {//退出扫描结果页
                setResult(999)
                finish()
            }


        } catch (e: Exception) {

        }
    }

    /**
     * The back key goes through the confirmation dialog, as the top back icon does, instead of
     * finishing at once.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    override fun createViewModel(): CameraViewModel {
        return getViewModel()
    }

    /**
     * Connects each recognition LiveData to its handler. Each handler either opens
     * ScanResultActivity or reports no result, and then dismisses progressDialog.
     */
    override fun bindViewModel() {
        mViewModel.apply {

            carIdentyResult.observe(this@ImageEditActivity) {//识别车型结果
                onCarResult(it)

            }
            locationIdentyResult.observe(this@ImageEditActivity) {//识别地标结果
                onLocationResult(it)

            }
            carQualityResult.observe(this@ImageEditActivity) {
                onCarQualityResult(it)
            }
            businessLicenseResult.observe(this@ImageEditActivity) {
                onBusinessLicenseResult(it)
            }
            redWineResult.observe(this@ImageEditActivity) {
                onRedWineResult(it)
            }
            sealIdentyResult.observe(this@ImageEditActivity) {
                onSealResult(it)
            }


        }
    }

    override fun initData() {


    }


    /**
     * Order matters here. Extras are read first, then the title is set, the pager gets its
     * adapter, the mode-specific layout may replace the adapter data (two-sided cards), and last
     * the page callback and click listeners are attached.
     */
    override fun preInit(savedInstanceState: Bundle?) {

        TitleBarHelper.setup(this, findViewById<RelativeLayout>(R.id.rl_top))

        intent?.let {
            photos = it.getParcelableExtra("photos")
            contentType = it.getIntExtra("contentType", 0)
            cardType = it.getStringExtra("cardType")
            isEdit = it.getBooleanExtra("isEdit", false)
            // Editing an existing record hides the delete icon.
            if (isEdit) {
                findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }

        // Recognition modes turn the right-hand title text into a retake button. The block passed
        // to BannerHelper.bind closes this screen.
        if (contentType == 3 || contentType == 7 || contentType == 8 || contentType == 9 || contentType == 10) {
            findViewById<TextView>(R.id.tv_right).text = "重拍"
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                BannerHelper.bind(this) {
                    finish()
                }
            }
        }

        // Title text per mode; any other code keeps the layout's default title.
        when (contentType) {
            0 -> {
                findViewById<TextView>(R.id.tv_title).text = "文件扫描"
            }

            1 -> {
                findViewById<TextView>(R.id.tv_title).text = "证件扫描"

            }

            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "文字识别"

            }

            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "红酒识别"

            }

            4 -> {
                findViewById<TextView>(R.id.tv_title).text = "添加水印"
            }
            5 -> {
                findViewById<TextView>(R.id.tv_title).text = "格式转换"

            }

            6 -> {
                findViewById<TextView>(R.id.tv_title).text = "拍照翻译"
            }

            7 -> {
                findViewById<TextView>(R.id.tv_title).text = "营业执照核验"
            }

            8 -> {
                findViewById<TextView>(R.id.tv_title).text = "地标识别"
            }
            9 -> {
                findViewById<TextView>(R.id.tv_title).text = "车型识别"
            }
            10 -> {
                findViewById<TextView>(R.id.tv_title).text = "印章识别"
            }

            else -> {

            }

        }
        findViewById<ViewPager2>(R.id.imgs_viewpager).apply {
            // Keeps one page on each side of the current page bound.
            offscreenPageLimit = 1

        }
        // The counter starts at the first page, so three photos show "1/3".
        photos?.let { data ->

            findViewById<ViewPager2>(R.id.imgs_viewpager).adapter = imageAdapter
            imageAdapter.setNewData(data.paths)
            findViewById<TextView>(R.id.tv_photo_number).text = ("1/" + data.paths!!.size)
        }

        when (contentType) {

            1 -> {//证件扫描

                // Two-sided cards are detected by substring match on cardType. The !! operators
                // mean mode 1 requires a non-null cardType and non-null photos.
                if (cardType!!.contains("身份证") || cardType!!.contains("户口本(双拼)") || cardType!!.contains("卡证(双拼)")) {//如果是 双拼
                    // A new list, so later edits to resultPhoto's paths do not change the list
                    // held by photos.
                    val paths = ArrayList<String>()
                    paths.addAll(photos!!.paths!!)
                    resultPhoto = Photo(
                        paths = paths,
                        type = photos!!.type,
                        createTime = photos!!.createTime,
                        cardType = cardType ?: "",
                        contentType = 0,
                        title = photos!!.title
                    )
                    // Switches to the two-image view first; the adapter is then loaded with
                    // resultPhoto's paths for when the pager is shown again by rotation.
                    showCompleteLayout()
                    resultPhoto?.apply {
                        imageAdapter.setNewData(this.paths)
                    }
                }

            }

            // Business-licence check: all editing buttons and the complete button are hidden,
            // leaving one button that starts recognition.
            7 -> {//营业执照核验

                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即核验"

            }

            // The same single-button layout as mode 7, used for the other recognition modes.
            3, 8, 9, 10 -> {//红酒 地标 车型 印章


                findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ly_complte).visibility = View.GONE
                findViewById<TextView>(R.id.tv_immediate_verification).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_immediate_verification).text = "立即识别"

            }

            // Text-recognition mode shows the rotate entry, relabels the crop button, and shows
            // the next button instead of the check button.
            2 -> {
                findViewById<TextView>(R.id.tv_to_left).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_corp_photo).text = "裁剪图片"

                findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
                findViewById<TextView>(R.id.tv_wate_matermark).visibility = View.GONE

                findViewById<TextView>(R.id.complte_next).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.complte_dui).visibility = View.GONE

            }


        }


        // Keeps the page counter and arrow buttons in step with the pager. With one photo, both
        // arrows are disabled. On the first page, only previous is disabled; on the last page,
        // only next is. For three photos at position 2, the counter reads "3/3", next is disabled
        // and previous is enabled. Any page other than the first also passes an empty block to
        // BannerHelper.bind.
        findViewById<ViewPager2>(R.id.imgs_viewpager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position != 0) {

                    BannerHelper.bind(this@ImageEditActivity) { }
                }

                photos?.apply {
                    findViewById<TextView>(R.id.tv_photo_number).text = ((position + 1).toString() + "/" + this.paths!!.size)

                    if (this.paths!!.size == 1) {
                        findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                        findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_disable)

                        findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                        findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_prev_photo_disable)
                    } else {
                        if ((position + 1) == 1) {


                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_prev_photo_disable)

                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_enable)

                        } else if ((position + 1) == (this.paths!!.size)) {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_disable)

                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_prev_photo)


                        } else {
                            findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.ic_next_photo_enable)


                            findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                            findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.ic_prev_photo)
                        }
                    }
                }
            }
        })

//--------------←-----------------------------------------------------------------------------------
        findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener { onPreviousClick(it) }
//--------------→-----------------------------------------------------------------------------------
        findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener { onNextClick(it) }
//--------------删除-----------------------------------------------------------------------------------
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener { onDeleteClick(it) }
//--------------再次拍摄-----------------------------------------------------------------------------------
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_agin_shoot), object : ClickUtils.ClickAction {
            // The current page is stored before RetakeDialogAction runs, so the result written in
            // onActivityResult lands on the page the user was viewing.
            override fun onClick() {
                BannerHelper.bind(this@ImageEditActivity) {
                    currentIndex = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                    RetakeDialogAction(this@ImageEditActivity).invoke()
                }
            }
        })
//--------------添加水印------------------------------------------------------------------------------------
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_wate_matermark), object : ClickUtils.ClickAction {
            // The watermark action writes its output through savePhoto, which creates cropPhoto on
            // first use.
            override fun onClick() {
                BannerHelper.bind(this@ImageEditActivity) {
                    AddWatermarkAction(this@ImageEditActivity).invoke()
                }
            }
        })
//--------------复制------------------------------------------------------------------------------------
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_copy), object : ClickUtils.ClickAction {
            override fun onClick() {
                BannerHelper.bind(this@ImageEditActivity) {
                    // Opens the OCR result dialog for the current mode; its listener decides
                    // whether to save, leave or change page.
                    showOcrDialog(contentType)
                }
            }
        })
//-------------导出------------------------------------------------------------------------------------
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_export), object : ClickUtils.ClickAction {
            override fun onClick() {
                BannerHelper.bind(this@ImageEditActivity) {
                    // Inserts the record; when the insert is reported under "save_insert", the
                    // keyEvent observer registered in showOcrDialog sets the result and closes the
                    // screen.
                    saveAndReturn()
                }
            }
        })
//-------------裁剪------------------------------------------------------------------------------------
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_corp_photo), object : ClickUtils.ClickAction {
            override fun onClick() {
                BannerHelper.bind(this@ImageEditActivity) {
                    setViewsForCrop(true)
                }
            }
        })

//------------退出裁剪----------------------------------------------------------------------------
        ClickUtils.setClickListener(findViewById<ImageView>(R.id.iv_corp_colse), object : ClickUtils.ClickAction {
            override fun onClick() {
                setViewsForCrop(false)
            }
        })
//-----------完成裁剪---------------------------------------------------------------------------------
        ClickUtils.setClickListener(findViewById<ImageView>(R.id.iv_corp_complate), object : ClickUtils.ClickAction {
            override fun onClick() {
                // Finishing a crop goes through bindWithCheck instead of bind; CropAndSaveAction
                // then writes the cropped image.
                BannerHelper.bindWithCheck(this@ImageEditActivity) {
                    CropAndSaveAction(this@ImageEditActivity).invoke()
                }
            }
        })
//--------------旋转--------------------------------------------------------------------
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_to_left), object : ClickUtils.ClickAction {
            override fun onClick() {
                BannerHelper.bind(this@ImageEditActivity) {
                    showRotateLayout()
                }
            }
        })

//-------------------------------------------------------------------------
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_to_left_one), object : ClickUtils.ClickAction {
            override fun onClick() {
                BannerHelper.bind(this@ImageEditActivity) {
                    showRotateLayout()
                }
            }
        })
//-------------------------------------------------------------------------退出旋转
        ClickUtils.setClickListener(findViewById<ImageView>(R.id.iv_left_colse), object : ClickUtils.ClickAction {
            override fun onClick() {
                hideRotateLayout()
            }
        })
//-------------------------------------------------------------------------完成旋转
        ClickUtils.setClickListener(findViewById<ImageView>(R.id.iv_left_complate), object : ClickUtils.ClickAction {
            override fun onClick() {
                BannerHelper.bind(this@ImageEditActivity) {
                    hideRotateLayout()
                }
            }
        })
//-------------------------------------------------------------------------
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_to_left_one_action), object : ClickUtils.ClickAction {
            // Opens the rotate bar and rotates the current photo in the same tap.
            override fun onClick() {
                BannerHelper.bind(this@ImageEditActivity) {
                    showRotateLayout()
                    PhotoRotateAction(this@ImageEditActivity).invoke()
                }
            }
        })
//--------------------立即识别-----------------------------------------------------------
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_immediate_verification), object : ClickUtils.ClickAction {
            override fun onClick() {
                BannerHelper.bindWithCheck(this@ImageEditActivity) {
                    // Starts recognition from the first photo. Every result handler below reads
                    // paths[0] for the image it passes on.
                    CompressFirstPhotoAction(this@ImageEditActivity).invoke()
                }
            }
        })

//------------------完成
        ClickUtils.setClickListener(findViewById<LinearLayout>(R.id.ly_complte), object : ClickUtils.ClickAction {
            override fun onClick() {
                BannerHelper.bind(this@ImageEditActivity) {
                    CompleteAction(this@ImageEditActivity).invoke()
                }
            }
        })
    }

    /**
     * Handles landmark results and counts a result only when its landmark text is non-empty. The
     * result screen gets typeResult 3, the first photo path and the whole response.
     */
    private fun onLocationResult(response: LocationIdentyResponse?) {//识别地标
        if (response?.result != null && !StringUtils.isEmpty(response.result!!.landmark)) {
            startActivityForResult(
                Intent(this, ScanResultActivity::class.java)
                    .putExtra("typeResult", 3)
                    .putExtra("image", photos?.paths!![0]).putExtra("locationResult", response)
                , 777
            )
        } else {
            ToastUtils.showLong("无识别结果")
        }
        progressDialog?.dismiss()
    }

    /**
     * Handles car-model results and counts any non-null result. The result screen gets typeResult
     * 4, the first photo path and the response.
     */
    private fun onCarResult(response: CarIdentyResponse?) {//识别车型结果
        if (response?.result != null) {
            startActivityForResult(
                Intent(this, ScanResultActivity::class.java)
                    .putExtra("typeResult", 4)
                    .putExtra("image", photos?.paths!![0]).putExtra("carResult", response)
                , 777
            )
        } else {
            ToastUtils.showLong("无识别结果")
        }
        progressDialog?.dismiss()//去掉加载框

    }

    /**
     * Handles business-licence results. Only the words_result part is passed, with typeResult 1
     * and no image. When there is no result, a notice dialog is shown whose confirm closes this
     * screen, while the other handlers only show a toast.
     */
    private fun onBusinessLicenseResult(response: BusinessLicenseResponse?) {
        if (response?.words_result != null) {
            startActivityForResult(
                Intent(this, ScanResultActivity::class.java)
                    .putExtra("typeResult", 1)
                    .putExtra(
                        "businessLicenseResult", response.words_result
                    ), 777
            )
        } else {
            if (noResultDialog == null) {
                noResultDialog = NoticeDialog(this)
            }
            // The listener is set again before each show, so the shared dialog always finishes
            // this activity.
            noResultDialog!!.setConfirmListener(object : NoticeDialog.OnConfirmListener {
                override fun onConfirm() {
                    finish()
                }
            })
            noResultDialog!!.show()
        }
        progressDialog?.dismiss()//去掉加载框
    }

    /**
     * Handles car-quality results. The result screen gets typeResult 2, the first photo path and
     * words_result.
     */
    private fun onCarQualityResult(response: CarQualityResponse?) {
        if (response?.words_result != null) {
            startActivityForResult(
                Intent(this, ScanResultActivity::class.java)
                    .putExtra("typeResult", 2)
                    .putExtra("image", photos?.paths!![0]).putExtra("carQualityResult", response.words_result)
                , 777
            )
        } else {
            ToastUtils.showLong("无识别结果")
        }
        progressDialog?.dismiss()//去掉加载框

    }

    /**
     * Handles seal results and requires a non-empty result, then passes typeResult 5 with the full
     * response.
     */
    private fun onSealResult(response: SealIdentyResponse?) {
        if (response?.result != null && !response.result.isNullOrEmpty()) {
            startActivityForResult(
                Intent(this, ScanResultActivity::class.java)
                    .putExtra("typeResult", 5)
                    .putExtra("image", photos?.paths!![0]).putExtra("sealResult", response)
                , 777
            )
        } else {
            ToastUtils.showLong("无识别结果")
        }
        progressDialog?.dismiss()//去掉加载框

    }

    /**
     * Handles red-wine results. A result whose hasdetail is 0 is treated the same as no result;
     * otherwise the result screen gets typeResult 0 with the result part.
     */
    private fun onRedWineResult(response: RedWineResponse?) {
        if (response?.result != null) {
            if (response.result!!.hasdetail != 0) {
                startActivityForResult(
                    Intent(this, ScanResultActivity::class.java)
                        .putExtra("typeResult", 0)
                        .putExtra("redWineResult", response.result)
                    , 777
                )

            } else {
                ToastUtils.showLong("无识别结果")
            }

        } else {
            ToastUtils.showLong("无识别结果")
        }
        progressDialog?.dismiss()//去掉加载框
    }

    /**
     * Reacts only to the "save_insert" tag sent with insertFile. It sets the "isrefresh" flag in
     * MMKV and closes the screen. Mode 2 returns 999 with an empty intent, and mode 4 returns 999
     * with cropPhoto, or photos when nothing was edited. Other modes finish without setting a
     * result here.
     */
    private fun onSaveInsertResult(contentTypeIn: Int, s: String) {

        if (s == "save_insert") {
            progressDialog?.dismiss()//去掉加载框
            MmkvUtils.putBoolean("isrefresh", true)
            val intent = Intent()
            when (contentTypeIn) {
                2 -> {
                    setResult(999, intent)
                }

                4 -> {
                    if (cropPhoto != null) {
                        intent.putExtra("photos", cropPhoto)
                    } else {
                        intent.putExtra("photos", photos)
                    }
                    setResult(999, intent)
                }
            }
            finish()
        }
    }

    /**
     * The page callback disables this button on the first page, so the tap only reaches here when
     * a previous page exists.
     */
    private fun onPreviousClick(view: View) {
        findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem - 1
    }

    /**
     * Disabled by the page callback on the last page.
     */
    private fun onNextClick(view: View) {
        findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1
    }

    private fun onBackClick(view: View) {
        showExitDialog()
    }

    /**
     * Deletion is done by DeletePhotoAction; updateTitle lets it refresh the counter from the
     * adapter's size.
     */
    private fun onDeleteClick(view: View) {
        BannerHelper.bind(this) {
            DeletePhotoAction(this).invoke()
        }
    }

    /**
     * The dialog is built once with wordsResults, and the listener is set again after each show.
     * Action 0 asks to leave, and action 1 saves. Action 3 moves back one page, and actions 4, 7,
     * 8, 9 and 10 move forward one page.
     */
    private fun showOcrDialog(contentType: Int) {
        if (ocrDialog == null) {
            ocrDialog = OcrResultDialog(this, wordsResults)
        }
        ocrDialog!!.showWithBackStack(supportFragmentManager)
        ocrDialog!!.listener = (object : OcrResultDialog.OnActionListener {
            override fun onAction(action: Int) {
                when (action) {
                    0 -> showExitDialog()
                    1 -> {
                        if (photos != null) {

                            if (progressDialog == null) progressDialog = ScanProgressDialog(this@ImageEditActivity)
                            progressDialog!!.showWithBackStack(supportFragmentManager)

                            // In edit mode, nothing is inserted. The caller gets result 1009 with
                            // cropPhoto, or photos when no edit copy exists.
                            if (isEdit) {//编辑
                                progressDialog?.dismiss()//去掉加载框
                                MmkvUtils.putBoolean("isrefresh", true)
                                val intent = Intent()
                                if (cropPhoto != null) {
                                    intent.putExtra("photos", cropPhoto)
                                } else {
                                    intent.putExtra("photos", photos)
                                }
                                setResult(1009, intent)
                                finish()
                            } else {
                                updateProgress(0)
                                // The same FileItem shape that saveAndReturn builds: flag false,
                                // type 0, the capture time from photos, the current time as start,
                                // and the mode and card type of this screen.
                                val metadata = FileItem().apply {
                                    flag = false
                                    time = photos!!.createTime
                                    start = System.currentTimeMillis()
                                    type = 0
                                    this.contentType = this@ImageEditActivity.contentType  //解析结果类型
                                    this.cardType = this@ImageEditActivity.cardType ?: ""
                                }
                                val paths = ArrayList<String>()
                                // Progress advances once per path, so three paths report 1/3, 2/3
                                // and 3/3.
                                for (i in photos!!.paths!!.indices) {
                                    paths.add(photos!!.paths!![i])
                                    updateProgress(i + 1)
                                }
                                // The paths are stored as one JSON array string in the images
                                // field.
                                val images = Gson().toJson(paths)
                                metadata.images = images
                                mViewModel.insertFile(metadata, "save_insert")
                                // The observer passes each tagged event to onSaveInsertResult,
                                // which finishes the screen on "save_insert".
                                mViewModel.keyEvent.observe(this@ImageEditActivity) {
                                    onSaveInsertResult(contentType, it)
                                }

                            }
                        }
                    }

                    3 -> {
                        findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem - 1
                    }

                    4, 7, 8, 9, 10 -> {
                        findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem = findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1
                    }
                }
            }
        })
    }

    /**
     * Shows the front and back images in the scrolling two-image view instead of the pager. It
     * needs at least one path in photos, and it loads a second image only when there are two or
     * more.
     */
    private fun showCompleteLayout() {

        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE

        Glide.with(this).load(photos!!.paths!![0]).into(
            findViewById<ImageView>(R.id.iv_one)
        )
        if (photos!!.paths!!.size >= 2) {
            Glide.with(this).load(photos!!.paths!![1]).into(
                findViewById<ImageView>(R.id.iv_two)
            )
        }

        findViewById<TextView>(R.id.tv_corp_photo).visibility = View.GONE
        findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
        findViewById<TextView>(R.id.tv_to_left_one).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE

    }

    /**
     * The confirm listener and the text are set again on every call, so a dialog installed through
     * setExitDialog also gets this behaviour.
     */
    private fun showExitDialog() {

        if (exitDialog == null) {
            exitDialog = ConfirmDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？", false)
        }
        exitDialog!!.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onClick() {
                finish()
            }
        })
        exitDialog!!.show()
        exitDialog!!.setTitleText("提示")
        exitDialog!!.setContent("返回将放弃已拍摄页面，确认返回吗？")

    }

    //保存记录
    private fun saveAndReturn() {
        // Does nothing when photos is null. The record is the same one the OCR save builds, and
        // the screen is closed later by the keyEvent observer in onSaveInsertResult or by the
        // caller in onActivityResult.
        if (photos != null) {
            updateProgress(0)
            val metadata = FileItem().apply {
                flag = false
                time = photos!!.createTime
                start = System.currentTimeMillis()
                type = 0
                this.contentType = this@ImageEditActivity.contentType //解析结果类型
                this.cardType = this@ImageEditActivity.cardType ?: ""
            }
            val paths = ArrayList<String>()
            for (i in photos!!.paths!!.indices) {
                paths.add(photos!!.paths!![i])
                updateProgress(i + 1)
            }
            val images = Gson().toJson(paths)
            metadata.images = images
            mViewModel.insertFile(metadata, "save_insert")
        }
    }


    /**
     * Draws progress only while the dialog is showing, with the total taken from photos' path
     * count: updateProgress(2) on five photos shows 2 of 5.
     */
    private fun updateProgress(number: Int) {
        if (progressDialog != null) {
            if (progressDialog?.dialog != null && progressDialog?.dialog?.isShowing!!) {
                progressDialog!!.updateProgress(number, photos!!.paths!!.size)
            }
        }
    }

    /**
     * Draws the watermark text onto the bitmap and writes the result to a new PNG. That file's
     * path replaces page number in cropPhoto, while the file in photos is left as it was. It
     * returns false if drawing or saving fails. cropPhoto must already exist, which savePhoto
     * ensures.
     */
    private fun addWatermark(bitmap: Bitmap, markdown: String, number: Int): Boolean {
        val watermarked = BannerHelper.drawWatermark(this, bitmap, markdown)
        return if (watermarked != null) {
            // The source bitmap is recycled once the watermarked copy exists, so callers must not
            // use it after this call.
            bitmap.recycle()
            // The file name is the current time in milliseconds, so each save creates a separate
            // file.
            val file = FileHelper.createFile(this, System.currentTimeMillis().toString() + ".png")
            Log.v("fiflepath", photos!!.paths!![0])
            Log.v("fiflepathMarket", cropPhoto!!.paths!![0])

            if (BannerHelper.saveBitmap(watermarked, file)) {
                cropPhoto!!.paths!![number] = file.absolutePath

                Log.v("fiflepath", photos!!.paths!![0])
                Log.v("fiflepathMarket", cropPhoto!!.paths!![0])

                true
            } else {
                // On a failed write, the watermarked bitmap is released and cropPhoto keeps its
                // previous path.
                watermarked.recycle()
                false
            }
        } else {
            false
        }

    }


    //小部件切换

    /**
     * 控制裁剪视图显示状态
     */
    private fun setViewsForCrop(isCrop: Boolean) {


        // Crop mode hides the pager, page selector and bottom bar, and loads the current page into
        // the crop view. The edited copy is preferred when one exists. The size check skips
        // loading when the pager index is past the end of the list.
        if (isCrop) {

            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE

            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.VISIBLE

            if (cropPhoto != null) {
                if (cropPhoto!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {

                    findViewById<CropView>(R.id.crop_view).setFilePath(cropPhoto!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem])
                }

            } else {
                if (photos!!.paths!!.size > findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem) {
                    findViewById<CropView>(R.id.crop_view).setFilePath(photos!!.paths!![findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem])
                }
            }
        } else {
            findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE

            findViewById<FrameLayout>(R.id.fl_crop).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ry_corp).visibility = View.GONE
            // Clearing the path on exit stops the crop view from keeping the previous page's
            // image.
            findViewById<CropView>(R.id.crop_view).setFilePath(null)
        }
    }


    /**
     * Undoes hideRotateLayout: pager and page selector visible, rotate bar visible, bottom bar
     * hidden.
     */
    private fun showRotateLayout() {
        findViewById<FrameLayout>(R.id.fy_imags).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE

        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE

    }


    /**
     * Undoes showRotateLayout: bottom bar visible; a two-sided result (resultPhoto) goes back to the
     * two-image view, every other screen keeps its pager and selector.
     */
    internal fun hideRotateLayout() {
        val twoSided = resultPhoto != null
        findViewById<FrameLayout>(R.id.fy_imags).visibility = if (twoSided) View.GONE else View.VISIBLE
        findViewById<NestedScrollView>(R.id.nv_img_two).visibility = if (twoSided) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.ry_to_left).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.ly_selector_index).visibility = if (twoSided) View.GONE else View.VISIBLE
    }



    // 供各 *Action / *Callback 使用的访问方法
    internal val cameraViewModel: CameraViewModel get() = mViewModel
    /**
     * Replacing the list here changes what showOcrDialog passes to OcrResultDialog when it next
     * builds the dialog.
     */
    internal var ocrResults: MutableList<WordsResultBean>
        get() = wordsResults
        set(value) { wordsResults = value }
    /**
     * editedPhotos, watermarkPhotos and getEditPhoto all read the same cropPhoto field.
     */
    internal val editedPhotos: Photo? get() = cropPhoto
    internal val adapterOf: ImagePreviewAdapter get() = imageAdapter
    internal val extraPhotos: Photo? get() = photos
    internal var watermarkDialog: InputDialog?
        get() = inputDialog
        set(value) { inputDialog = value }
    /**
     * Setting this to null makes later results fall back to the unedited photos.
     */
    internal var watermarkPhotos: Photo?
        get() = cropPhoto
        set(value) { cropPhoto = value }
    /**
     * Setting this makes hideRotateLayout treat the screen as a two-sided card.
     */
    internal var idPhotos: Photo?
        get() = resultPhoto
        set(value) { resultPhoto = value }
    internal fun getActionType() = contentType
    fun getPhotos() = photos
    fun getCardType() = cardType
    fun getContentType() = contentType
    internal fun getPhoto() = resultPhoto
    internal fun getEditPhoto() = cropPhoto
    internal fun getOriginalPhotos() = photos
    fun getAdapterOf() = imageAdapter
    internal fun getExitDialog() = exitDialog
    internal fun setExitDialog(dialog: ConfirmDialog?) { exitDialog = dialog }
    /**
     * Both setters write currentIndex, which decides the page a retake result overwrites.
     */
    internal fun setCurrentPosition(index: Int) { currentIndex = index }
    internal fun setCurrentPhotoIndex(index: Int) { currentIndex = index }
    /**
     * The step argument is not read; the call opens the OCR dialog for the current mode.
     */
    internal fun setOcrStep(step: Int) = showOcrDialog(contentType)
    /**
     * true enters the crop view and false leaves it.
     */
    internal fun setEdited(edited: Boolean) = setViewsForCrop(edited)
    internal fun updateIndex(number: Int) = updateProgress(number)
    /**
     * The total comes from the adapter instead of photos, so it matches after a delete: page index
     * 0 with four items left gives "1/4".
     */
    internal fun updateTitle() {
        findViewById<TextView>(R.id.tv_photo_number).text =
            ((findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem + 1).toString() + "/" + imageAdapter.data.size)
    }

    /**
     * The first call copies photos into cropPhoto. Because it is a new list, watermarking never
     * writes into photos' paths, and unlike resultPhoto the copy keeps this screen's contentType.
     * The watermark is then applied through addWatermark.
     */
    internal fun savePhoto(bitmap: Bitmap, markdown: String, number: Int): Boolean {
        if (cropPhoto == null) {
            cropPhoto = Photo(
                paths = ArrayList(photos!!.paths!!),
                type = photos!!.type,
                createTime = photos!!.createTime,
                cardType = cardType ?: "",
                contentType = contentType,
                title = photos!!.title
            )
        }
        return addWatermark(bitmap, markdown, number)
    }

}

/**
 * Same-file wrappers that let the Action classes reach this activity's internal state; each one
 * forwards to a single field or method.
 */
internal fun getPhotos(activity: ImageEditActivity) = activity.photos
/**
 * getProgressDialog and getLoadingDialog return the same field.
 */
internal fun getProgressDialog(activity: ImageEditActivity) = activity.progressDialog
internal fun setProgressDialog(activity: ImageEditActivity, dialog: ScanProgressDialog?) { activity.progressDialog = dialog }
internal fun getLoadingDialog(activity: ImageEditActivity) = activity.progressDialog
internal fun getEditPhoto(activity: ImageEditActivity) = activity.editedPhotos
internal fun getIdPhotos(activity: ImageEditActivity) = activity.idPhotos
/**
 * Replaces resultPhoto instead of adding to it.
 */
internal fun addPhotoGroup(activity: ImageEditActivity, photo: Photo) { activity.idPhotos = photo }
internal fun getAdapterOf(activity: ImageEditActivity) = activity.adapterOf
internal fun setEdit(activity: ImageEditActivity, edit: Boolean) = activity.setEdited(edit)
internal fun getPhotoMode(activity: ImageEditActivity) = activity.contentType
/**
 * A null card type comes back as an empty string.
 */
internal fun getCardType(activity: ImageEditActivity) = activity.cardType ?: ""
internal fun updateIndex(activity: ImageEditActivity, number: Int) = activity.updateIndex(number)
internal fun savePhoto(activity: ImageEditActivity, bitmap: Bitmap, markdown: String, number: Int) =
    activity.savePhoto(bitmap, markdown, number)
