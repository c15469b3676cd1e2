/*
 * Exposes LiveData for a camera screen and fills it from a MainRepository: local file records
 * through queryPage, insertFile, updateFile, deleteFile, queryFile and queryFileList, and
 * recognition requests through the methods taking an access_token and a body map. Every method
 * except getFuncationData runs its work in a launchUI block, and most file operations start a
 * further viewModelScope coroutine. insertFile, updateFile, deleteFile, queryFile and
 * queryFileList swap in a new LiveData object before writing to it, so an observer must be
 * attached to the current instance to see the value.
 */
package com.cyvanex.camera

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.model.recognition.response.CarIdentyResponse
import app.api.model.recognition.response.SealIdentyResponse
import app.data.repository.MainRepository
import app.file.dao.FileItem
import com.app.userprofile.BusinessLicenseResponse
import com.app.userprofile.CarQualityResponse
import com.app.userprofile.CertTypeItem
import com.app.userprofile.LocationIdentyResponse
import com.app.userprofile.RedWineResponse
import com.app.userprofile.StretchRestoreResponse
import com.app.userprofile.result.Result2
import com.cyvanex.camera.aaowisk.LaunchViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.HashMap

class CameraViewModel(private val cameraRepository: MainRepository) : LaunchViewModel() {

    var cardTypes = MutableLiveData<List<String>>()
    var fileList = MutableLiveData<MutableList<FileItem>>()
    var certTypes = MutableLiveData<MutableList<CertTypeItem>>()
    /**
     * Set to the keyEvent argument after an insert, update or delete finishes, so an observer can
     * tell which action completed.
     */
    var keyEvent = MutableLiveData<String>()
    /**
     * Receives the value returned by insertFile in the repository.
     */
    var updateTime = MutableLiveData<Long>()
    var currentFile = MutableLiveData<FileItem>()
    val stretchResult = MutableLiveData<StretchRestoreResponse>()
    val redWineResult = MutableLiveData<RedWineResponse>()
    val carQualityResult = MutableLiveData<CarQualityResponse>()
    val locationIdentyResult = MutableLiveData<LocationIdentyResponse>()
    val carIdentyResult = MutableLiveData<CarIdentyResponse>()
    val sealIdentyResult = MutableLiveData<SealIdentyResponse?>()
    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()
    val funcationList = MutableLiveData<List<String>>()

    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI {
        // The first entry is the only one created with true, so the list starts with that card
        // type marked.
        val list = mutableListOf<CertTypeItem>()
            list.add(CertTypeItem("银行卡", true))
            list.add(CertTypeItem("身份证", false))
            list.add(CertTypeItem("户口本", false))
            list.add(CertTypeItem("户口本(双拼)", false))
            list.add(CertTypeItem("护照", false))
            list.add(CertTypeItem("驾驶证", false))
            list.add(CertTypeItem("行驶证", false))
            list.add(CertTypeItem("卡证", false))
            list.add(CertTypeItem("卡证(双拼)", false))
        certTypes.setValue(list)
    }

    fun queryPage(page: Int, size: Int) = launchUI{
        // Replaces the whole list with the requested page rather than appending to what fileList
        // already holds.
        fileList.setValue(cameraRepository.queryPage(page, size).toMutableList())
    }

    fun insertFile(fileItem: FileItem, keyEvent: String) = launchUI{
        // The old keyEvent and updateTime objects are dropped here, so observers still attached to
        // them get nothing from this insert.
        this@CameraViewModel.keyEvent = MutableLiveData<String>()
        updateTime = MutableLiveData<Long>()
        // Inside the new coroutine, updateTime is written before keyEvent, so an observer reacting
        // to keyEvent can already read the new updateTime.
        viewModelScope.launch {
            updateTime.setValue(cameraRepository.insertFile(fileItem))
            this@CameraViewModel.keyEvent.setValue(keyEvent)
        }
    }

    fun updateFile(fileItem: FileItem, keyEvent: String) = launchUI{
        this@CameraViewModel.keyEvent = MutableLiveData()
        viewModelScope.launch {
            cameraRepository.updateFile(fileItem)
            this@CameraViewModel.keyEvent.setValue(keyEvent)
        }
    }

    fun deleteFile(fileItem: FileItem, keyEvent: String) = launchUI{
        this@CameraViewModel.keyEvent = MutableLiveData<String>()
        viewModelScope.launch {
            cameraRepository.deleteFile(fileItem)
            this@CameraViewModel.keyEvent.setValue(keyEvent)
        }
    }

    fun queryFile(id: Int) = launchUI{
        // A fresh currentFile is assigned before the lookup, so only an observer on the new object
        // receives the queried item.
        currentFile = MutableLiveData<FileItem>()
        viewModelScope.launch {
            currentFile.setValue(cameraRepository.queryFile(id))
        }
    }

    fun stretchRestore(access_token: String, body: HashMap<String, String>) = launchUI {
        // The repository call runs on Dispatchers.IO. Execution then returns to the launching
        // coroutine, since setValue may only be called on the main thread.
        val response = withContext(Dispatchers.IO) {
            cameraRepository.stretchRestore(access_token, body)
        }
        // Only a Result2.Success is published. Any other result leaves stretchResult unchanged and
        // posts nothing. The other recognition methods follow the same pattern.
        if (response is Result2.Success) {
            stretchResult.setValue(response.data)
        }
    }

    fun redWine(access_token: String, body: HashMap<String, String>) = launchUI {
        val response = withContext(Dispatchers.IO) {
            cameraRepository.redWine(access_token, body)
        }
        if (response is Result2.Success) {
            redWineResult.setValue(response.data)
        }
    }

    fun locationIdenty(access_token: String, body: HashMap<String, String>) = launchUI {
        val response = withContext(Dispatchers.IO) {
        cameraRepository.locationIdenty(access_token, body)
    }
        if (response is Result2.Success) {
            locationIdentyResult.setValue(response.data)
        }
    }

    fun businessLicense(access_token: String, body: HashMap<String, String>) = launchUI {
        val response = withContext(Dispatchers.IO) {
            cameraRepository.businessLicense(access_token, body)
        }
        if (response is Result2.Success) {
            businessLicenseResult.setValue(response.data)
        }
    }

    // fileName is not passed on; the whole list is loaded
    fun queryFileList(fileName: String? = null) = launchUI {
        viewModelScope.launch {
            // The new fileList object is created inside the coroutine, so it replaces the old one
            // only when this coroutine runs.
            fileList = MutableLiveData<MutableList<FileItem>>()
            fileList.setValue(cameraRepository.queryFileList().toMutableList())
        }
    }

    fun sealIdenty(access_token: String, body: HashMap<String, String>) = launchUI {
        val response = withContext(Dispatchers.IO) {
            cameraRepository.sealIdenty(access_token, body)
        }
        if (response is Result2.Success) {
            sealIdentyResult.setValue(response.data)
        }
    }

    fun carIdenty(access_token: String, body: HashMap<String, String>) = launchUI {
        val response = withContext(Dispatchers.IO) {
            cameraRepository.carIdenty(access_token, body)
        }
        if (response is Result2.Success) {
            carIdentyResult.setValue(response.data)
        }
    }

    /**
     * 获取功能列表
     * @param isagin 为0时加载所有功能，否则按界面类型加载
     * @param contentType 界面类型
     */
    fun getFuncationData(isagin: Int, contentType: Int) {
        // This local list shadows the funcationList property, which is why the final assignment
        // needs this.
        val funcationList = mutableListOf<String>()
        if (isagin==0){
           funcationList.add("文件扫描")
            funcationList.add("")
           funcationList.add("文字识别")
        }else{
            // A contentType other than 0, 1 or 2 matches no branch, so an empty list is published.
            // For example, isagin 1 with contentType 2 yields a single entry.
            when(contentType) {
                0 -> {
                    funcationList.add("文件扫描")
                }
                1 -> {
                    funcationList.add("")
                }
                2 -> {
                    funcationList.add("文字识别")
                }
            }
        }
        // Runs synchronously on the caller's thread, unlike the other methods. Assigning value
        // therefore requires the caller to be on the main thread.
        this.funcationList.value = funcationList
    }
}
