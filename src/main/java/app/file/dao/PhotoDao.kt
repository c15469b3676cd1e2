/*
 * Room DAO for the FileItem table, with suspend insert, update and delete calls and reads by id,
 * in full, or one page at a time.
 */
package app.file.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface PhotoDao {
    @Insert
    suspend fun insert(fileItem: FileItem): Long

    @Query("SELECT * FROM FileItem WHERE id = :id")
    suspend fun findById(id: Int): FileItem

    @Query("SELECT * FROM FileItem")
    suspend fun getAll(): List<FileItem>

    /**
     * With no ORDER BY, the row order is not fixed, so pages are stable only while SQLite keeps
     * the same order.
     */
    @Query("SELECT * FROM FileItem LIMIT :size OFFSET :offset")
    suspend fun getPage(offset: Int, size: Int): List<FileItem>

    @Update
    suspend fun update(fileItem: FileItem)

    @Delete
    suspend fun delete(fileItem: FileItem)
}
