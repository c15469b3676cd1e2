package com.cyvanex.camera

import com.app.userprofile.result.Result2
import app.network.model.response.CarIdentyResponse

suspend fun carIdentyContinuation(viewModel: CameraViewModel,
                                 accessToken: String, body: HashMap<String, String>
): Result2<CarIdentyResponse> {
    // Passes the repository's Result2 through unchanged, so callers handle any failure.
    return viewModel.cameraRepository.carIdenty(accessToken,body)
}
