/*
 * View model whose private mutable LiveData holders start with no value set.
 */
package com.cyvanex.camera

import androidx.lifecycle.MutableLiveData
import app.data.repository.DataSourceProvider
import com.cyvanex.camera.aaowisk.LaunchViewModel

/**
 * mainRepository is a plain constructor parameter, not a stored property.
 */
class MainViewModel(mainRepository: DataSourceProvider) : LaunchViewModel() {
    // LiveData objects

    private val _ifrm12 = MutableLiveData<String>()

    private val _ifrm13 = MutableLiveData<ArrayList<String>>()
    private val _getData = MutableLiveData<DeviceData>()
    private val _getAllData = MutableLiveData<ArrayList<DeviceData>>()
    /**
     * Its nullable type allows posting null, unlike _getData.
     */
    private val _getDeviceDataById = MutableLiveData<DeviceData?>()
}
