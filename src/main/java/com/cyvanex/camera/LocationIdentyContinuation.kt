package com.cyvanex.camera

import com.app.userprofile.LocationIdentyResponse
import com.app.userprofile.result.Result2

suspend fun locationIdentyContinuation(viewModel: CameraViewModel,
                                 accessToken: String, body: HashMap<String, String>
): Result2<LocationIdentyResponse> {
    // Suspends until the repository answers, then returns its Result2 as is.
    return viewModel.cameraRepository.locationIdenty(accessToken,body)
}
