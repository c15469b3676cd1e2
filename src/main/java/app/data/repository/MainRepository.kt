package app.data.repository

import app.api.model.recognition.response.CarIdentyResponse
import app.api.model.recognition.response.SealIdentyResponse
import app.file.dao.FileItem
import app.identity.api.IdentityService
import com.app.userprofile.BusinessLicenseResponse
import com.app.userprofile.LocationIdentyResponse
import com.app.userprofile.RedWineResponse
import com.app.userprofile.StretchRestoreResponse
import com.app.userprofile.result.Result2
import com.lantetor.nausjiz.AppDatabase

/**
 * Network calls pass token and body to the IdentityService unchanged and return its Result2 as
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

    suspend fun carIdenty(url: String, headers: HashMap<String, String>): Result2<CarIdentyResponse>{
        return cameraRepositor.carIdenty(url, headers)
    }

    suspend fun locationIdenty(url: String, headers: HashMap<String, String>): Result2<LocationIdentyResponse>{
        return cameraRepositor.locationIdenty(url, headers)
    }

    suspend fun businessLicense(url: String, headers: HashMap<String, String>): Result2<BusinessLicenseResponse>{
        return cameraRepositor.businessLicense(url, headers)
    }

    suspend fun redWine(url: String, headers: HashMap<String, String>): Result2<RedWineResponse>{
        return cameraRepositor.redWine(url, headers)
    }
    suspend fun stretchRestore(url: String, headers: HashMap<String, String>): Result2<StretchRestoreResponse>{
        return cameraRepositor.stretchRestore(url, headers)
    }

    suspend fun sealIdenty(url: String,  headers: HashMap<String, String>): Result2<SealIdentyResponse>{
        return cameraRepositor.sealIdenty(url, headers)
    }

    // Insert file into the database
    suspend fun insertFile(fileItem: FileItem): Long {
        // Each file method fetches the photo DAO anew from the shared database instance.
        return database.getPhotoDao().insert(fileItem)
    }

    // Get file by id
    suspend fun queryFile(id: Int): FileItem {
        return database.getPhotoDao().findById(id)
    }

    // Get all files from the database
    suspend fun queryFileList(): List<FileItem> {
        return database.getPhotoDao().getAll()
    }

    // Get one page of files; page counts from 0
    suspend fun queryPage(page: Int, size: Int): List<FileItem> {
        return database.getPhotoDao().getPage(page * size, size)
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
