/*
 * Builds the home screen's feature grid and routes each tap to its feature screen. initView sets
 * up the title bar, starts camera-provider initialisation, raises the "isFirst1" flag and
 * registers every click listener. Nearly every launch runs inside a withAd block, and some also
 * run inside an ad callback. Two id-to-number maps wire whole groups of buttons, one to the
 * capture screen and one to the effect screen. The image-restore entry goes through the photo
 * picker and continues in onActivityResult.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.camera.lifecycle.ProcessCameraProvider
import app.cartoon.dialog.WebNavigator
import app.core.helper.ClickDelegate
import app.core.helper.MmkvUtils
import app.core.helper.TitleBarHelper
import app.permission.util.interstitialAdId
import app.permission.util.showBanner
import app.permission.util.showInterstitialAd
import app.permission.util.showRewardVideo
import app.permission.util.showVideoAd
import app.permission.util.videoAdId
import app.permission.util.withAd
import com.cyvefen.zbxnfa.MagnifierApp
import com.altetor.mjsnxbsd.base.BaseFragment
import com.dormevo.scan.allround.result.CardCaptureActivity
import com.dormevo.scan.allround.result.PhotoSelectActivity
import com.lantetor.nausjiz.Photo
import com.altetor.mjsnxbsd.cartoon.FunctionalDisplayActivity
import com.altetor.mjsnxbsd.camera.ComicCameraActivity as ComicCameraManhuaActivity
import com.valvono.search.MineActivity
import com.zj.magnifier.moremultiple.R
import org.jetbrains.anko.support.v4.startActivity

/**
 * 首页 Fragment
 */
class HomeFragment : BaseFragment() {

    /**
     * initView sets "isFirst1" to true, so the first resume after it loads the banner into
     * fl_container and clears the flag; later resumes skip the banner until initView raises the
     * flag again.
     */
    override fun onResume() {
        super.onResume()
        if (MmkvUtils.getBoolean("isFirst1")) {
            MmkvUtils.put("isFirst1", false)
            requireActivity().showBanner(requireView().findViewById<FrameLayout>(R.id.fl_container))
        }
    }

    /**
     * Layout whose views initView and the click listeners look up by id; each lookup goes through
     * requireView, so it needs the view to exist.
     */
    override fun layoutId(): Int = R.layout.fragment_home

    override fun lazyLoad() {}

    override fun initView() {
        // Fits the title bar into fl_top and asks for dark status-bar icons on the host activity.
        TitleBarHelper.setupTitleBar(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_top))
        TitleBarHelper.setStatusBarDark(requireActivity(), true)

        // The returned future is discarded; the call only starts CameraX provider initialisation
        // on the application context ahead of the camera screens.
        ProcessCameraProvider.getInstance(MagnifierApp.CONTEXT)
        // Must be set here for onResume to show the banner once after the view is built.
        MmkvUtils.put("isFirst1", true)

        setupClickListeners()

        // Assigning flags replaces the paint's existing flag bits with the underline bit alone.
        requireView().findViewById<TextView>(R.id.tv_beian).paint.flags = Paint.UNDERLINE_TEXT_FLAG
    }

    /**
     * 设置点击事件
     */
    private fun setupClickListeners() {
        // Every listener below goes through ClickDelegate rather than View.setOnClickListener,
        // with a no-argument onClick.
        ClickDelegate.setOnClickListener(requireView().findViewById<ImageView>(R.id.iv_mine), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                requireActivity().withAd {
                    startActivity<MineActivity>()
                }
            }
        })

        ClickDelegate.setOnClickListener(requireView().findViewById<AppCompatImageView>(R.id.im_fun_fdj), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                requireActivity().withAd {
                    // ComicCameraActivity starts only from the interstitial callback, which itself
                    // runs inside the withAd block.
                    requireActivity().showInterstitialAd(interstitialAdId(), 2) {
                        startActivity<ComicCameraActivity>()
                    }
                }
            }
        })

        ClickDelegate.setOnClickListener(requireView().findViewById<ImageView>(R.id.iv_gszh), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                requireActivity().withAd {
                    // FormatActivity opens only from the video-ad callback.
                    requireActivity().showVideoAd(videoAdId(), 0) {
                        startActivity<FormatActivity>()
                    }
                }
            }
        })

        ClickDelegate.setOnClickListener(requireView().findViewById<ImageView>(R.id.iv_fy), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                requireActivity().withAd {
                    // Opens the aliased camera-package ComicCameraActivity, not this package's
                    // ComicCameraActivity started above.
                    startActivity<ComicCameraManhuaActivity>()
                }
            }
        })

        // 扫描识别类按 contentType 进拍摄页（openCardCapture 自带 withAd）
        mapOf(R.id.im_fun_wztq to 2, R.id.tv_fun_wjsm to 0, R.id.tv_fun_zjsm to 1, R.id.tv_fun_hjsb to 3, R.id.tv_fun_tjsy to 4,
            R.id.tv_fun_yyzz to 7, R.id.tv_fun_dbsb to 8, R.id.tv_fun_cxsb to 9, R.id.tv_fun_yzsb to 10).forEach { (id, contentType) ->
            ClickDelegate.setOnClickListener(requireView().findViewById<View>(id), object : ClickDelegate.OnClickListener {
                // Each listener captures its own pair's contentType; for example, tapping
                // tv_fun_zjsm calls openCardCapture(1). The ids are distinct, so no mapOf entry
                // overrides another.
                override fun onClick() {
                    openCardCapture(contentType)
                }
            })
        }

        // 图片特效按 type 进功能展示页；startFunctional 只在 withAd 内的激励视频回调里执行
        mapOf(R.id.iv_rxtx to 13, R.id.tv_fun_mhl to 1, R.id.tv_fun_lzpxf to 2, R.id.tv_fun_znbm to 3, R.id.tv_fun_nlbh to 4, R.id.tv_fun_hzp to 5,
            R.id.tv_fun_rxkt to 6, R.id.tv_fun_rxrh to 7, R.id.tv_fun_bbfx to 8, R.id.tv_fun_xqkk to 9, R.id.tv_fun_tpld to 10,
            R.id.tv_fun_lsxf to 11, R.id.tv_fun_fgzh to 12, R.id.tv_fun_tpcfbl to 23, R.id.tv_fun_tppf to 25).forEach { (id, type) ->
            ClickDelegate.setOnClickListener(requireView().findViewById<View>(id), object : ClickDelegate.OnClickListener {
                // Trace for iv_rxtx: withAd block, then the reward-video callback, then
                // startFunctional(13), then openFunctional(13, false), which sends type 13 to
                // FunctionalDisplayActivity.
                override fun onClick() {
                    requireActivity().withAd {
                        requireActivity().showRewardVideo {
                            startFunctional(type)
                        }
                    }
                }
            })
        }

        // 图像恢复：从相册选一张图（追加模式限 1 张），选图页以 701 带回 Photo
        ClickDelegate.setOnClickListener(requireView().findViewById<TextView>(R.id.tv_fun_txhf), object : ClickDelegate.OnClickListener {
            // Uses the fragment's startActivityForResult so the picker's result arrives in this
            // fragment's onActivityResult.
            override fun onClick() {
                requireActivity().withAd {
                    startActivityForResult(Intent(requireContext(), PhotoSelectActivity::class.java)
                        .putExtra("isagin", 1).putExtra("isSelectorqNumber", 1), 701)
                }
            }
        })

        ClickDelegate.setOnClickListener(requireView().findViewById<LinearLayout>(R.id.ll_beian), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                requireActivity().withAd {
                    // Opens the public filing-record query page in the in-app web view, titled
                    // "备案".
                    WebNavigator.openWebView(requireContext(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案")
                }
            }
        })

        ClickDelegate.setOnClickListener(requireView().findViewById<ImageView>(R.id.iv_sdt), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                requireActivity().withAd {
                    startActivity<FlashlightActivity>()
                }
            }
        })

        ClickDelegate.setOnClickListener(requireView().findViewById<ImageView>(R.id.iv_sjjw), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                requireActivity().withAd {
                    startActivity<GuideActivity>()
                }
            }
        })

        ClickDelegate.setOnClickListener(requireView().findViewById<ImageView>(R.id.iv_ljql), object : ClickDelegate.OnClickListener {
            override fun onClick() {
                requireActivity().withAd {
                    startActivity<WasteCleanActivity>()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both codes must equal 701. A result with null data or no "photos" extra still opens
        // RestoreImageActivity, with a null "photos" extra.
        if (requestCode == 701 && resultCode == 701) {
            startActivity(Intent(requireContext(), RestoreImageActivity::class.java).putExtra("photos", data?.getParcelableExtra<Photo>("photos")))
        }
    }

    /**
     * 打开功能展示页面
     */
    fun openFunctional(type: Int, needAd: Boolean) {
        // Only type is put into the intent, under the key "type".
        startActivity(Intent(requireActivity(), FunctionalDisplayActivity::class.java).putExtra("type", type))
    }

    private fun startFunctional(type: Int) {
        // Every grid effect button reaches the effect screen through this path, always passing
        // false.
        openFunctional(type, false)
    }

    /**
     * 打开卡片捕获
     */
    private fun openCardCapture(contentType: Int) {
        // Because the withAd wrapper lives here, the map-driven listeners call this method
        // directly. contentType travels as an Int extra under "contentType".
        requireActivity().withAd {
            startActivity(Intent(requireContext(), CardCaptureActivity::class.java).apply { putExtra("contentType", contentType) })
        }
    }
}
