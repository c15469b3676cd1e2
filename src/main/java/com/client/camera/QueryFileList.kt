package com.client.camera

import com.cyvanex.camera.CameraViewModel

/**
 * Assigned only after the fetch returns; if it throws, the old list stays.
 */
public suspend fun CameraViewModel.queryFileList() {
    fileList.value = cameraRepository.queryFileList().toMutableList()
}
