/*
 * Runs a full-screen flashlight that switches the camera torch each time the background image is
 * tapped. initCore takes the first camera id, sets up immersive status-bar handling and binds the
 * tap handler. That handler flips torchOn, passes it to CameraManager.setTorchMode, and then swaps
 * the background image and the sun icon to match. Flags named isFirst1 and isFirst are written to
 * MmkvUtils on setup and on every pause.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.core.helper.ClickDelegate
import app.core.helper.ImmersiveHelper
import app.core.helper.MmkvUtils
import app.permission.util.BannerHelper
import com.altetor.mjsnxbsd.base.BaseActivity
import com.zj.magnifier.moremultiple.R

class FlashlightActivity : BaseActivity() {
    /**
     * Last torch state this screen requested; it starts false, so the first tap turns the torch
     * on.
     */
    private var torchOn = false

    // Layout resource of the flashlight screen
    override fun getLayoutId(): Int = R.layout.activity_flashlight

    override fun initListener() {

    }

    override fun onPause() {
        super.onPause()
        MmkvUtils.put("isFirst", true)
    }

    override fun initCore(bundle: Bundle?) {
        MmkvUtils.put("isFirst1", true)
        val cameraManager = getSystemService(CAMERA_SERVICE) as CameraManager
        // The torch is driven on the first id that the CameraManager lists.
        val cameraId = cameraManager.cameraIdList[0]
        val topLayout = findViewById<RelativeLayout>(R.id.rl_waste)
        ImmersiveHelper.applyTo(this, topLayout)
        ImmersiveHelper.setLightStatus(this, false)

        val ivFlashLightBg = findViewById<ImageView>(R.id.iv_flash_light_bg)
        ClickDelegate.bind(ivFlashLightBg, object : ClickDelegate.OnClickListener {
            override fun onClick() {
                BannerHelper.runSafely(this@FlashlightActivity) {
                    // The flag is flipped before setTorchMode, so the call gets the new state and
                    // the images below follow the same value.
                    torchOn = !torchOn
                    cameraManager.setTorchMode(cameraId, torchOn)
                    if (torchOn) {
                        findViewById<ImageView>(R.id.iv_sun).visibility = View.VISIBLE
                        // Image shown while the torch is on
                        findViewById<ImageView>(R.id.iv_flash_light_bg).setImageResource(R.mipmap.ic_flashlight_on_bg)
                    } else {
                        findViewById<ImageView>(R.id.iv_sun).visibility = View.GONE
                        // Image shown while the torch is off
                        findViewById<ImageView>(R.id.iv_flash_light_bg).setImageResource(R.mipmap.ic_flashlight_off_bg)
                    }
                }

            }
        })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { view -> onBackClick(view) }
    }

    private fun onBackClick(view: View) {
        finish()
    }
}
