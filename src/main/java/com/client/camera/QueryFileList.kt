package com.client.camera

/**
 * Assigned only after the fetch returns; if it throws, the old list stays.
 */
public suspend fun CameraViewModel.queryFileList() {
    fileList.value = cameraRepository.fetchFileList()
}
