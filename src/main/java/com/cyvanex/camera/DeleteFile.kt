package com.cyvanex.camera

import app.file.dao.FileItem

/**
 * 删除文件记录
 */
suspend  fun CameraViewModel.deleteFile(
    photoDaoBean: FileItem,
    keyEvent: String
) {
    cameraRepository.deleteFile(photoDaoBean)
    // Set only after deletion returns; a thrown delete emits no event.
    keyEventLiveData.value = keyEvent
}
