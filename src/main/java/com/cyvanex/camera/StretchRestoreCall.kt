package com.cyvanex.camera

import com.app.userprofile.BusinessLicense
import com.app.userprofile.result.Result2
import java.util.HashMap

class StretchRestoreCall(
    private val viewModel: CameraViewModel,
    private val accessToken: String, private val body: HashMap<String, String>
) {

    /**
     * Calling the instance like a function runs the request, so it must be called from a
     * coroutine.
     */
    suspend operator fun invoke(): Result2<BusinessLicense> {
        return viewModel.cameraRepository.getBusinessLicense(accessToken, body)
    }
}
