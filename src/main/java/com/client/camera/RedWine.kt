package com.client.camera

import java.util.HashMap

/**
 * Returns the repository result as is; its type is inferred from that call.
 */
internal suspend fun CameraViewModel.redWine(
    accessToken: String,
    body: HashMap<String, String>
) = cameraRepository.redWine(accessToken, body)
