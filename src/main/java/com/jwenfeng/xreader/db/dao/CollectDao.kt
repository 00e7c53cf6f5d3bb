package com.jwenfeng.xreader.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import com.jwenfeng.xreader.db.entity.Collect

@Dao
interface CollectDao {

    /**
     * Paging example: page 3 with 20 rows per page gives offset 40, limit 20. There is no ORDER
     * BY, so SQL leaves row order unspecified.
     */
    @Query("select * from collect limit :limit offset :offset")
    fun queryPage(offset : Int, limit : Int) : MutableList<Collect>;

    @Query("select count(*) from collect")
    fun count(): Int

    /**
     * At most one row; an empty list means the poem is not collected.
     */
    @Query("select * from collect where poetryId = :poetryId limit 1")
    fun queryByPoetryId(poetryId : Long) : List<Collect>

    @Insert
    fun insert(collect: Collect)

    @Delete
    fun delete(collect: Collect)
}
