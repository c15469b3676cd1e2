/*
 * Shows a spinning decision wheel with a title and up to six user-editable options, and saves each
 * spin outcome as a history record. During setup, one segment bitmap is decoded per segment color
 * and a wheel config is built before setupWheel applies labels, colors and styling to the
 * WheelView. The wheel's rotate listener reports results through reportResult and opens the
 * options editor, whose confirm re-runs setupWheel. Click handlers for history, title editing and
 * spinning each run their action through BannerHelper first.
 */
package com.altetor.mjsnxbsd.history

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.altetor.mjsnxbsd.base.BaseFragment
import com.app.main.history.wheel.WheelView
import com.zj.magnifier.moremultiple.R
import app.permission.util.BannerHelper
import app.decision.store.DecisionStore
import app.modify.title.EditDecisionsDialog
import app.modify.title.EditTitleDialog
import app.core.share.listener.image.RotateListener
import app.core.helper.ClickDelegate
import app.core.helper.DimenUtils
import app.core.helper.ImmersiveHelper
import app.core.helper.PrefsUtil
import org.jetbrains.anko.startActivity
import java.util.Random

class TurntableFragment : BaseFragment() {
    /**
     * Six entries alternating two colors; this count also sets how many segment bitmaps initData
     * decodes.
     */
    private val segmentColors: Array<Int> = arrayOf(
        Color.parseColor("#ffffff"),
        Color.parseColor("#EDF9FF"),
        Color.parseColor("#ffffff"),
        Color.parseColor("#EDF9FF"),
        Color.parseColor("#ffffff"),
        Color.parseColor("#EDF9FF"),
    )
    /**
     * Default labels, kept only while DecisionStore holds no decisions.
     */
    private var options: Array<String> = arrayOf("徒步登山", "露营", "KTV", "烧烤", "看海", "看电影")
    private var title = "晴天做什么"
    private var bitmaps = mutableListOf<Bitmap>();
    private var wheelConfig: WheelView.WheelConfig? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_turntable
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag that initView sets to true.
        if (PrefsUtil.getBoolean("isFirst3")) {
            PrefsUtil.put("isFirst3", false)
        }
    }
    private var decisionDialog: EditDecisionsDialog? = null
    private var editDialog: EditTitleDialog? = null

    // Stores the spin result in the decision history
    private fun reportResult(content: String, result: String) {
        // The record is taken from DecisionStore.currentRecord() and then filled in, rather than
        // newly built.
        val history = DecisionStore.currentRecord()
        // The record's date is built from its year, month and day fields.
        history.date = "${history.beginYear}-${history.beginMonth}-${history.beginDay}"
        history.title = content
        history.content = result
        DecisionStore.addHistoricalDecision(history)
    }

    override fun initData() {
        // A stored title replaces the default, so a title confirmed in the edit dialog survives
        // reloads.
        if (PrefsUtil.getString("xwtq_decision_title") != null) {
            title = PrefsUtil.getString("xwtq_decision_title")!!
        }

        requireView().findViewById<TextView>(R.id.tv_turntable_activity).text = title

        // Decodes the same segment image once per color, giving six bitmaps before rotateBitmaps
        // processes them.
        for (index in segmentColors.indices) {
            bitmaps.add(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_turntable_segment
                )
            )
        }
        // 旋转 bitmap
        bitmaps = WheelView.rotateBitmaps(bitmaps)
        // Must exist before setupWheel, which dereferences wheelConfig with !! and would throw if
        // it were still null.
        wheelConfig = WheelView.WheelConfig()
        setupWheel()
        requireView().findViewById<WheelView>(R.id.wheel_sv_turntable).setRotateListener(object :
            RotateListener {
            override fun remove(turns: Int) {
                // The dialog is built once with the options of that moment; later calls reuse it
                // and only reset its confirm listener.
                if (decisionDialog == null) {
                    decisionDialog = EditDecisionsDialog(requireActivity(), options)
                }
                decisionDialog!!.setOnClickListener(object : EditDecisionsDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // Re-running setupWheel reloads the options from DecisionStore, so edits
                        // confirmed in the dialog reach the wheel labels.
                        setupWheel()
                        decisionDialog?.dismiss()
                    }
                })
                decisionDialog!!.show()
            }

            override fun animate(animation: ValueAnimator) {
            }

            override fun setItem(turns: Int, des: String) {
                // Records the on-screen title text together with the label the wheel reports as
                // the result.
                reportResult(
                    requireView().findViewById<TextView>(R.id.tv_turntable_activity).text.toString(),
                    des
                )
            }

            override fun setImage(bitmap: ImageView) {

            }

        })
    }

    private fun setupWheel() {
        // An empty store keeps the current options, so the wheel always has labels; with three
        // stored decisions the wheel shows those three.
        if (DecisionStore.getDecisions().isNotEmpty()) {
            options = DecisionStore.getDecisions()
        }
        wheelConfig!!.setSegmentColors(segmentColors) // 扇区颜色
        wheelConfig!!.setLabels(options) // 指定选项
        wheelConfig!!.setBitmaps(bitmaps)
        wheelConfig!!.setSpeed(1) // 旋转速度
        wheelConfig!!.setDuration(6) // 旋转时长
        wheelConfig!!.setRadius(100)
        wheelConfig!!.setTextColor(Color.parseColor("#2463FF"))
        wheelConfig!!.setTextSize(DimenUtils.dpToPx(18f)) // 字体大小
        wheelConfig!!.setCenterText() // 中心文字样式
        requireView().findViewById<WheelView>(R.id.wheel_sv_turntable).setConfig(wheelConfig)
    }

    override fun initView() {
        // Marks the flag that onResume later resets to false.
        PrefsUtil.put("isFirst3", true)
        ImmersiveHelper.apply(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_turntable_top))
        ImmersiveHelper.setStatusBarDark(requireActivity(), false)
        ClickDelegate.bind(requireView().findViewById(R.id.tv_turntable_history), object :
            ClickDelegate.Listener {
            override fun onClick() {
                BannerHelper.show(requireActivity()) {
                    requireActivity().startActivity<HistoricalDecisionActivity>()
                }
            }
        })
        ClickDelegate.bind(requireView().findViewById(R.id.tv_turntable_activity_edit), object :
            ClickDelegate.Listener {
            override fun onClick() {
                BannerHelper.show(requireActivity()) {
                    // Created once with the title text shown at that time; reopening reuses the
                    // same dialog.
                    if (editDialog == null) {
                        editDialog = EditTitleDialog(
                            requireActivity(),
                            requireView().findViewById<TextView>(R.id.tv_turntable_activity).text.toString()
                        )
                    }
                    editDialog!!.setOnConfirmListener(object : EditTitleDialog.OnConfirmListener {
                        override fun onConfirm(content: String) {
                            // On confirm, the new title is saved under the key initData reads,
                            // then shown and the dialog dismissed.
                            BannerHelper.show(requireActivity()) {
                                PrefsUtil.put("xwtq_decision_title", content)
                                requireView().findViewById<TextView>(R.id.tv_turntable_activity).text =
                                    content
                                editDialog?.dismiss()
                            }
                        }
                    })
                    editDialog!!.show()
                }
            }
        })

        ClickDelegate.bind(requireView().findViewById(R.id.tv_turntable_start_deciding), object :
            ClickDelegate.Listener {
            override fun onClick() {
                BannerHelper.showBeforeSpin(requireActivity()) {
                    val random = Random()
                    // nextInt(6) yields 0 to 5, so target ranges from 1 to 6; for example, 3 gives
                    // 4.
                    val target = random.nextInt(6) + 1
                    requireView().findViewById<WheelView>(R.id.wheel_sv_turntable)
                        .rotateTo(target)
                }
            }
        })
    }
}
