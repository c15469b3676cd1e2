package com.cyvanex.camera

import androidx.lifecycle.MutableLiveData
import app.data.repository.RemoteRepository
import com.cyvanex.camera.aaowisk.LaunchViewModel

class AppInstallViewModel(
    installAppRepository: RemoteRepository
) : LaunchViewModel() {

    init {
        // The live data is created but never kept.
        MutableLiveData<Any>()
    }
}
