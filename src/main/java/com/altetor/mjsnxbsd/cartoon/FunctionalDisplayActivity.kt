/*
 * Shows an introduction screen for one photo feature, chosen by the integer "type" extra. initCore
 * sets a title, a message and a Lottie animation for that type, and the lifecycle methods pause,
 * replay and cancel that same animation view. Tapping the use button requests permissions through
 * BannerHelper. Both the permission callback and the 11111 activity result lead to
 * proceedToEditor, which opens PhotoPickActivity with the same type and closes this screen. A back
 * button finishes the screen, and a report button opens FeedbackActivity.
 */
package com.altetor.mjsnxbsd.cartoon

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.permission.util.BannerHelper
import com.airbnb.lottie.LottieAnimationView
import com.altetor.mjsnxbsd.base.BaseActivity
import com.altetor.comic.camera.PhotoPickActivity
import com.valvono.search.FeedbackActivity
import com.altetor.mjsnxbsd.cndbahs.SplashActivity
import com.zj.magnifier.moremultiple.R
import org.jetbrains.anko.internals.AnkoInternals

class FunctionalDisplayActivity : BaseActivity() {
    /**
     * Feature selector read from the intent in initCore and forwarded unchanged to
     * PhotoPickActivity; a missing extra falls back to 1.
     */
    private var type = 1

    @SuppressLint("CheckResult")
    private fun requestPhotoPermission() {
        // 11111 is the request code checked again in onActivityResult
        BannerHelper.requestPermissionWithAction(
            this, BannerHelper.getPermissions(), 0, 11111
        ) {
            // The lambda is handed to BannerHelper, so the editor is opened only if BannerHelper
            // invokes it.
            proceedToEditor()
        }
    }

    private fun proceedToEditor() {
        // The launch block is passed to openIfGranted, so whether the picker opens depends on that
        // helper, not on this method.
        BannerHelper.openIfGranted(this) {
            val intent = Intent(this, PhotoPickActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("isCameraToGallery", false)
            startActivity(intent)
            // Finishing after startActivity removes this intro screen from the back stack, so
            // returning from the picker skips it.
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results with any other request code are ignored here, so only the permission flow
        // started by requestPhotoPermission can reach proceedToEditor from this path.
        if (requestCode == 11111) {
            BannerHelper.afterActivityResult { proceedToEditor() }
        }
    }

    /**
     * Each of these three looks the animation view up again by id instead of keeping a field, so
     * they all act on the view initCore configured.
     */
    override fun onDestroy() { super.onDestroy(); findViewById<LottieAnimationView>(R.id.lottie_functional_display).cancelAnimation() }
    override fun onPause() { super.onPause(); findViewById<LottieAnimationView>(R.id.lottie_functional_display).pauseAnimation() }
    /**
     * Playback resumes in onRestart, not onResume, so a pause without a stop (for example, a
     * partly covering window) leaves the animation paused until the activity is stopped and
     * restarted.
     */
    override fun onRestart() { super.onRestart(); findViewById<LottieAnimationView>(R.id.lottie_functional_display).playAnimation() }
    override fun getLayoutId() = R.layout.activity_functional_display

    override fun initCore(savedInstanceState: Bundle?) {
        // A non-null bundle means the activity is being recreated. In that case the splash screen
        // is started in a cleared new task, yet the setup below still runs for this instance.
        if (savedInstanceState != null) {
            Intent(this, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK; startActivity(this)
            }
        }
        ImmersiveHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        ImmersiveHelper.setLightStatusBar(this, false)
        val intent = intent
        if (intent != null) {
            // The result is copied into the field so that proceedToEditor later sends the same
            // value on to the picker.
            type = intent.getIntExtra("type", 1)
            val lottieView = findViewById<LottieAnimationView>(R.id.lottie_functional_display)
            val titleView = findViewById<TextView>(R.id.functional_display_title)
            val msgView = findViewById<TextView>(R.id.functional_display_message)
            // Each listed type sets its own title, message and asset folder with data.json. Types
            // not listed here, for example 14, leave the layout's default texts and start no
            // animation.
            when (type) {
                1 -> { titleView.text = "漫画脸"; msgView.text = "一键生成专属你的漫画神颜"; lottieView.setImageAssetsFolder("display_mhl/images"); lottieView.setAnimation("display_mhl/data.json"); lottieView.playAnimation() }
                2 -> { titleView.text = "老照片修复"; msgView.text = "无损修复高清画质，还原你记忆中的色彩"; lottieView.setImageAssetsFolder("display_lzpxf/images"); lottieView.setAnimation("display_lzpxf/data.json"); lottieView.playAnimation() }
                3 -> { titleView.text = "智能变美"; msgView.text = "智能匹配美颜数值，质感人像一键get"; lottieView.setImageAssetsFolder("display_znbm/images"); lottieView.setAnimation("display_znbm/data.json"); lottieView.playAnimation() }
                // Some types, such as this one, set an empty message rather than leaving the
                // layout text.
                4 -> { titleView.text = "人像年龄变换"; msgView.text = ""; lottieView.setImageAssetsFolder("display_nlbh/images"); lottieView.setAnimation("display_nlbh/data.json"); lottieView.playAnimation() }
                5 -> { titleView.text = "活照片"; msgView.text = "智能图片插帧功能，让你的图片“动”起来"; lottieView.setImageAssetsFolder("display_hzp/images"); lottieView.setAnimation("display_hzp/data.json"); lottieView.playAnimation() }
                6 -> { titleView.text = "人像抠图"; msgView.text = "智能抠图，发丝级细节处理"; lottieView.setImageAssetsFolder("display_rxkt/images"); lottieView.setAnimation("display_rxkt/data.json"); lottieView.playAnimation() }
                7 -> { titleView.text = "人像融合"; msgView.text = "趣味玩法 秒变人脸"; lottieView.setImageAssetsFolder("display_rxrh/images"); lottieView.setAnimation("display_rxrh/data.json"); lottieView.playAnimation() }
                8 -> { titleView.text = "百变发型"; msgView.text = ""; lottieView.setImageAssetsFolder("display_bbfx/images"); lottieView.setAnimation("display_bbfx/data.json"); lottieView.playAnimation() }
                9 -> { titleView.text = "希区柯克"; msgView.text = ""; lottieView.setImageAssetsFolder("display_xqkk/images"); lottieView.setAnimation("display_xqkk/data.json"); lottieView.playAnimation() }
                10 -> { titleView.text = "图片流动"; msgView.text = "让图片动起来，焕发自然活力"; lottieView.setImageAssetsFolder("display_tpld/images"); lottieView.setAnimation("display_tpld/data.json"); lottieView.playAnimation() }
                11 -> { titleView.text = "图片拉伸修复"; msgView.text = "自动识别图像，修复过度拉伸"; lottieView.setImageAssetsFolder("display_lsxf/images"); lottieView.setAnimation("display_lsxf/data.json"); lottieView.playAnimation() }
                12 -> { titleView.text = "风格转换"; msgView.text = "转换图片风格，打造艺术效果"; lottieView.setImageAssetsFolder("display_fgzh/images"); lottieView.setAnimation("display_fgzh/data.json"); lottieView.playAnimation() }
                13 -> { titleView.text = "人像特效"; msgView.text = "多种风格特效，自拍更吸睛"; lottieView.setImageAssetsFolder("display_rxtx/images"); lottieView.setAnimation("display_rxtx/data.json"); lottieView.playAnimation() }
                23 -> { titleView.text = "图片超分辨率"; msgView.text = "无损放大优化，图片瞬间清晰"; lottieView.setImageAssetsFolder("display_tpcfbl/images"); lottieView.setAnimation("display_tpcfbl/data.json"); lottieView.playAnimation() }
                // Type 25 shows a static mipmap image instead of loading a Lottie file, so nothing
                // animates for it.
                25 -> { titleView.text = "图片评分"; msgView.text = "AI智能打分，精确解析图片质量"; lottieView.setImageResource(R.mipmap.display_tppf) }
            }
            ClickDelegate.bindClick(findViewById<ImageView>(R.id.functional_display_back), object : ClickDelegate.OnClickListener {
                override fun onClick() {
                    finish()
                }
            })
            // This is the only entry into the permission and editor flow from this screen.
            ClickDelegate.bindClick(findViewById<TextView>(R.id.tv_functional_display_immediate_use), object : ClickDelegate.OnClickListener {
                override fun onClick() {
                    requestPhotoPermission()
                }
            })
            ClickDelegate.bindClick(findViewById<AppCompatTextView>(R.id.tv_report), object : ClickDelegate.OnClickListener {
                override fun onClick() {
                    // Anko turns the pair into an intent extra, so FeedbackActivity receives
                    // "jubao_type" = 11.
                    AnkoInternals.internalStartActivity(
                        this@FunctionalDisplayActivity, FeedbackActivity::class.java, arrayOf(Pair("jubao_type", 11))
                    )
                }
            })
        }
    }

    /**
     * All click handlers are bound inside initCore after the intent is read, so this hook has
     * nothing left to do.
     */
    override fun initEvents() {}
}
