package app.data.repository

import app.identity.api.IdentityService
import com.lantetor.nausjiz.AppDatabase

class DataSourceProvider(mainDatasource: IdentityService) {

    init {
        // Lazy holder for the database instance; the result is not kept
        lazy {
            AppDatabase.getInstance()
        }
    }
}
