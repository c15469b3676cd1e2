package com.client.camera

/**
 * The id is not checked here; a failed fetch keeps the previous detail value.
 */
public suspend fun CameraViewModel.queryFile(id:Int){
    fileDetailLiveData.value = cameraRepository.fetchFile(id)
}
