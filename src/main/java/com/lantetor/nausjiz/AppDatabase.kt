/*
 * Provides one process-wide Room database holding FileItem rows and hands out its PhotoDao.
 * Callers go through getInstance, which builds the database on first use from the application
 * context held by MagnifierApp.
 */
package com.lantetor.nausjiz

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.file.dao.FileItem
import app.file.dao.PhotoDao
import com.cyvefen.zbxnfa.MagnifierApp

@Database(entities = [FileItem::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun getPhotoDao(): PhotoDao
    companion object {
        private var instance: AppDatabase? = null

        /**
         * Synchronized so that two threads calling at once cannot both see null and build two
         * databases; every later call returns the cached instance.
         */
        @Synchronized
        fun getInstance(): AppDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    MagnifierApp.CONTEXT,
                    AppDatabase::class.java,
                    "_APP_DATABASE"
                ).addCallback(object : Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                    }
                }).build()
            }
            return instance!!
        }
    }

}
