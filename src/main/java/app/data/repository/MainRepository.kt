package app.data.repository

import app.remote.model.response.entity.CarIdentyResponse
import app.remote.model.response.entity.ResultCallback
import app.file.dao.FileItem
import app.identity.api.IdentityService
import com.app.userprofile.BusinessLicenseResponse
import com.app.userprofile.LocationIdentyResponse
import com.app.userprofile.RedWineResponse
import com.app.userprofile.CarInfoResponse
import com.app.userprofile.network.ApiResult
import com.lantetor.nausjiz.AppDatabase

/**
 * Network calls pass url and headers to the IdentityService unchanged and return its ApiResult as
 * is; file calls go to the local database.
 */
class MainRepository(private val cameraRepositor: IdentityService) {

    /**
     * Resolved on first use, so callers that only make network requests never call
     * AppDatabase.getInstance(); the default lazy mode makes that first call thread-safe.
     */
    private val database by lazy {
        AppDatabase.getInstance()
    }

    suspend fun getCarIdentity(url: String, headers: HashMap<String, String>): ApiResult<CarIdentyResponse>{
        return cameraRepositor.getCarIdentity(url, headers)
    }

    suspend fun getLocationIdentity(url: String, headers: HashMap<String, String>): ApiResult<LocationIdentyResponse>{
        return cameraRepositor.getLocationIdentity(url, headers)
    }

    suspend fun getBusinessLicense(url: String, headers: HashMap<String, String>): ApiResult<BusinessLicenseResponse>{
        return cameraRepositor.getBusinessLicense(url, headers)
    }

    suspend fun getRedWine(url: String, headers: HashMap<String, String>): ApiResult<RedWineResponse>{
        return cameraRepositor.getRedWine(url, headers)
    }
    suspend fun getCarInfo(url: String, headers: HashMap<String, String>): ApiResult<CarInfoResponse>{
        return cameraRepositor.getCarInfo(url, headers)
    }

    suspend fun getResult(url: String,  headers: HashMap<String, String>): ApiResult<ResultCallback>{
        return cameraRepositor.getResult(url, headers)
    }

    // Insert file into the database
    suspend fun insertFile(fileItem: FileItem): Long {
        // Each file method fetches the photo DAO anew from the shared database instance.
        return database.getPhotoDao().insert(fileItem)
    }

    // Get file by id
    suspend fun getFileById(id: Int): FileItem {
        return database.getPhotoDao().findById(id)
    }

    // Get all files from the database
    suspend fun getAllFiles(): List<FileItem> {
        return database.getPhotoDao().getAll()
    }

    // Update file in the database
    suspend fun updateFile(fileItem: FileItem) {
        database.getPhotoDao().update(fileItem)
    }

    // Delete file from the database
    suspend fun deleteFile(fileItem: FileItem) {
        database.getPhotoDao().delete(fileItem)
    }

}
