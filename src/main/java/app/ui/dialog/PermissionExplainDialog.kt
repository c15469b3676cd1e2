/*
 * Shows a permission explanation whose message depends on type, with confirm and cancel buttons
 * and a banner slot. BaseDialog calls initView from onCreate, so all of this is wired when the
 * dialog is first shown.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.TextView
import app.permission.util.BannerHelper
import app.permission.util.BannerHelper.bindClick
import com.zj.magnifier.moremultiple.R

/**
 * type picks the message: 0 is storage for album access, 1 is storage for file management, 2 is
 * camera.
 */
class PermissionExplainDialog(private val mContext: Context, val type: Int) :
    BaseDialog(mContext) {

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * Returning null leaves the choice to BaseDialog's other enter getters, which are null here
     * too, so the dialog appears without an animator.
     */
    override fun getShowAnim(): AnimatorSet? {
        return null
    }

    /**
     * initView looks up tv_sure, tv_cancel, tv_content and fl_g_a, so this layout must contain
     * them.
     */
    override fun getLayoutId(): Int {
        return R.layout.dialog_permission2
    }

    /**
     * Likewise no exit animator is found, so dismiss closes the dialog at once.
     */
    override fun getDismissAnim(): AnimatorSet? {
        return null
    }

    override fun initView() {
        // The listener runs before dismiss; with none set, confirming only closes the dialog.
        findViewById<TextView>(R.id.tv_sure).bindClick {
            onClickListen?.onClick()
            dismiss()
        }
        // Cancel only closes the dialog; the listener is never called from here.
        findViewById<TextView>(R.id.tv_cancel).bindClick {
            dismiss()
        }
        // 根据权限类型显示提示文案
        when (type) {
            // Any other type leaves tv_content with the text the layout already holds.
            0 ->
                findViewById<TextView>(R.id.tv_content).text =
                    "需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限"
            1 ->
                findViewById<TextView>(R.id.tv_content).text =
                    "需要访问您的“存储权限”，提供全面的管理文件服务，请开启权限"
            2 ->
                findViewById<TextView>(R.id.tv_content).text =
                    "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能"
        }
        // The context must be an Activity; any other Context throws ClassCastException here.
        BannerHelper.loadBanner(
            mContext as Activity,
            findViewById(R.id.fl_g_a),
            1
        )
    }

    /**
     * Read when confirm is clicked, so setting it at any time before that click takes effect.
     */
    private var onClickListen: OnConfirmListener? = null

    fun getOnClickListen(): OnConfirmListener? {
        return onClickListen
    }

    fun setOnClickListen(onClickListen: OnConfirmListener) {
        this.onClickListen = onClickListen
    }

    interface OnConfirmListener {
        fun onClick()
    }
}
