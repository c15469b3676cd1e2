package com.client.camera

import com.cyvanex.camera.CameraViewModel

/**
 * The id is not checked here; a failed fetch keeps the previous detail value.
 */
public suspend fun CameraViewModel.queryFile(id:Int){
    currentFile.value = cameraRepository.queryFile(id)
}
