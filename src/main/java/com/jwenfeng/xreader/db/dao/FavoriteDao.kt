/*
 * Reads and adds favorite rows; queryByPoetryId returns at most one row, and an empty list means
 * none matches that poetryId.
 */
package com.jwenfeng.xreader.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import com.jwenfeng.xreader.db.entity.Favorite

@Dao
interface FavoriteDao {

    @Query("select * from favorite where poetryId = :poetryId limit 1")
    fun queryByPoetryId(poetryId : Long) : List<Favorite>

    @Insert
    fun insert(favorite: Favorite)
}
