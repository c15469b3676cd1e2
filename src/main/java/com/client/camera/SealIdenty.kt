package com.client.camera

import java.util.HashMap

/**
 * The token and body are forwarded unchanged, and repository exceptions propagate to the caller.
 */
internal suspend fun CameraViewModel.sealIdenty(
    accessToken: String,
    body: HashMap<String, String>
) = cameraRepository.sealIdenty(accessToken, body)
