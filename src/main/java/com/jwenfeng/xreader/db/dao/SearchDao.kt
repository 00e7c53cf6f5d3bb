/*
 * Keeps the search history: rows are listed newest first by time, looked up by exact keywords, and
 * inserted, updated or deleted by primary key.
 */
package com.jwenfeng.xreader.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.jwenfeng.xreader.db.entity.Search

@Dao
interface SearchDao {
    @Query("select * from search order by time desc")
    fun queryAll() : List<Search>;

    @Insert
    fun insert(search: Search)

    @Update
    fun update(search: Search)

    /**
     * Returns null when no row has these keywords.
     */
    @Query("select * from search where keywords = :keywords limit 1")
    fun queryByKeywords(keywords: String): Search?

    @Delete
    fun delete(search: Search)
}
