package com.cyvanex.camera

import app.file.dao.FileItem

suspend fun insertFileContinuation(
    viewModel: CameraViewModel,
    keyEvent: String,
    photoDaoBean: FileItem
) {
    // These events publish the insert result; any other event is published itself once the file is stored
    if (keyEvent == "save_id_insert" || keyEvent == "complate_insert_flod" || keyEvent == "save_tensile_insert" ){
        viewModel.insertFileResult.value =
            viewModel.cameraRepository.insertFile(
                photoDaoBean
            )
    }else{
        viewModel.cameraRepository.insertFile(
            photoDaoBean
        )
        // Assigned only after insertFile returns, so observers never see the event before the file
        // is stored.
        viewModel.keyEventLiveData.value = keyEvent
    }
}
