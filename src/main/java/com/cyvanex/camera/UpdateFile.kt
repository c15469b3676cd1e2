package com.cyvanex.camera

import app.file.dao.FileItem

/**
 * 更新文件记录
 * @param photoDaoBean 文件记录
 * @param keyEvent 更新完成后发出的事件
 */
suspend  fun CameraViewModel.updateFile(
    photoDaoBean: FileItem,
    keyEvent: String
) {
    cameraRepository.updateFile(photoDaoBean)
    // Set only after the update returns; a thrown update emits no event.
    keyEventLiveData.value = keyEvent
}
